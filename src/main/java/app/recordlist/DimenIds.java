/*
 * Abstract holder for two static, non-final integer identifiers under the DimenIds name.
 */
package app.recordlist;

public abstract class DimenIds {
    public static int dimenA=2131165278;
    public static int dimenB=2131165279;
}
