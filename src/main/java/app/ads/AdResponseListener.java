package app.ads;

/**
 * Callbacks may come on a thread other than the caller's; AdManager posts them back to the main
 * looper.
 */
public interface AdResponseListener
{
    /**
     * The launcher carries the signals of the answered request.
     */
    void onSuccess(AdRequestLauncher launcher);

    /**
     * The reason tells why no request could be made.
     */
    void onFailure(String reason);
}
