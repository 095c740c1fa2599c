// Stand-in for the platform's upgrade result.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success = true;
    private String el;
    private String log;
    private String errorInfo;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        return "success=" + success + ", el=" + el + ", log=" + log + ", errorInfo=" + errorInfo;
    }
}
