// Stand-in for the mPaaS push server's reply to a bind or unbind.
package alipay.yunpushcore.rpc;

public class ResultPbPB {
    public boolean success;
    public String code;

    public ResultPbPB(boolean success, String code) {
        this.success = success;
        this.code = code;
    }
}
