// Stand-in for the Instamojo payment SDK (billing; not served): the callback the app hands to InstamojoPay.start.
package instamojo.library;

public interface InstapayListener {

    void onSuccess(String response);

    void onFailure(int code, String reason);
}
