/*
 * Abstract holder for a single static, non-final integer identifier.
 */
package app.recordlist;

public abstract class AttrIds {
    public static int attrA=2130771980;
}
