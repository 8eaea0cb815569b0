// Stand-in for the strategy server's SDK (see com/business/tools/StrategySdk.java).
package com.strategy.sdk;

public class StrategyError {
    private final int errorCode;
    private final String errorMessage;

    public StrategyError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
