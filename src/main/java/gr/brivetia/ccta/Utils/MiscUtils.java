/*
 * Declares an empty public class with no fields or methods.
 */
package gr.brivetia.ccta.Utils;

public class MiscUtils {
}
