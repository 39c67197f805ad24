package net.posprinter.posprinterface;

/**
 * Result callback for SerialAsyncTask, called on the main thread after the work ends.
 */
public interface SerialNumCallback {

    /**成功
     *
     * @param serialNum 输出序列
     */
    void onSuccess(String serialNum);

    /**失败
     *
     * @param error
     */
    void onFailure(String error);
}
