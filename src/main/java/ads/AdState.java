/*
 * Lists ad states; toString returns the label without the letter prefix, e.g. C_SHOW_SCREEN gives
 * SHOW_SCREEN.
 */
package ads;

public enum AdState {

    A_LOADED("LOADED"),
    B_NOT_FILLED("NOT_FILLED"),
    C_SHOW_SCREEN("SHOW_SCREEN"),
    D_LOAD("LOAD");

    private String t;

    AdState(String t) {
        this.t = t;
    }

    @Override
    public String toString() {
        return t;
    }
}
