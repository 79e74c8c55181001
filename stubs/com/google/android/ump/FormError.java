/* Stand-in for Google's consent SDK, which no registry here serves: consent information updates, and no form is available. */
package com.google.android.ump;

public class FormError {
}
