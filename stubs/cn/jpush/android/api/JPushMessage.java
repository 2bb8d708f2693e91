package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush client's answer to a tag, alias or mobile number request.
 */
public class JPushMessage {
    private final int sequence;
    private final int errorCode;
    private final Set<String> tags;
    private final String alias;
    private final String mobileNumber;
    private final boolean tagCheckStateResult;

    public JPushMessage(int sequence, int errorCode, Set<String> tags, String alias, String mobileNumber, boolean tagCheckStateResult) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.tags = tags;
        this.alias = alias;
        this.mobileNumber = mobileNumber;
        this.tagCheckStateResult = tagCheckStateResult;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getAlias() {
        return alias;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", tags=" + tags + ", alias=" + alias
                + ", mobileNumber=" + mobileNumber + ", tagCheckStateResult=" + tagCheckStateResult + "}";
    }
}
