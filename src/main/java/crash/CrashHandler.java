/*
 * Turns any uncaught exception into a start of AnA in a fresh task, carrying the printed stack
 * trace as "error", and then kills the process. The activity given to the constructor serves only
 * as the Context that starts AnA.
 */
package crash;

import com.dalbeza.shivaringtonesangrah.AnA;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed by each screen as the process-wide handler: an uncaught exception opens the crash
 * screen AnA, in a new task, with the stack trace as its "error" extra, then ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        Intent intent = new Intent(activity, AnA.class);
        intent.putExtra("error", stackTrace.toString());
        // CLEAR_TASK together with NEW_TASK leaves the crash screen alone in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Killing the process means control does not return to the thread that threw.
        Process.killProcess(Process.myPid());
    }
}
