/*
 * Lists ad placement kinds; toString yields the label without the letter prefix, e.g. B_BANER
 * gives BANER.
 */
package ads;

public enum AdPlacement {

    A_ALL("ALL"),
    B_BANER("BANER"),
    C_SCREEN("SCREEN");

    private String t;

    AdPlacement(String t) {
        this.t = t;
    }

    @Override
    public String toString() {
        return t;
    }
}
