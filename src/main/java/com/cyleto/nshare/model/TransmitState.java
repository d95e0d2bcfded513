/*
 * Transfer states, each carrying a fixed int code from 0 to 4, so a state can be stored or sent as
 * a number and mapped back.
 */
package com.cyleto.nshare.model;

/**
 * 传输状态的状态机
 */
public enum TransmitState {
    //初始态
    TRANSMIT_IDLE(0),
    //传输中的状态
    TRANSMITTING(1),
    //传输完成的状态
    TRANSMIT_FINISHED(2),
    //传输失败的状态
    TRANSMIT_FAILED(3),
    //传输的取消的状态
    TRANSMIT_CANCLE(4);

    int mValue;

    TransmitState(int value) {
        this.mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * Any code outside 0 to 4 maps to TRANSMIT_IDLE. This is an instance method, so it must be
     * called on some constant, and the result does not depend on which one.
     */
    public TransmitState valueOf(int value) {
        switch (value) {
            case 0:
                return TRANSMIT_IDLE;
            case 1:
                return TRANSMITTING;
            case 2:
                return TRANSMIT_FINISHED;
            case 3:
                return TRANSMIT_FAILED;
            case 4:
                return TRANSMIT_CANCLE;
            default:
                return TRANSMIT_IDLE;

        }
    }
}
