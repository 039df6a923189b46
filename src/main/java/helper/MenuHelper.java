/*
 * Declares the public class MenuHelper, which has no fields or methods.
 */
package helper;

public class MenuHelper {
}
