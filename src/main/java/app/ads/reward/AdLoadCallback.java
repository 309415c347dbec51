/*
 * Callback interface with one method, taking no arguments and returning nothing.
 */
package app.ads.reward;

public interface AdLoadCallback
{
    void onComplete();
}
