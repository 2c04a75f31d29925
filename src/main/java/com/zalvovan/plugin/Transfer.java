package com.zalvovan.plugin;

import android.os.Bundle;

import com.zalvovan.core.SessionImpl;

/**
 * Carries messages between the kits that run.
 */
public class Transfer {
    /** send's answer when no running kit is called receiver. */
    public static final int KIT_NOT_FOUND = 1;

    public static class TransferMessage {
        public String sender;
        public String receiver;
        public String action;
        public int requestCode;
        public Bundle requestParams;
        public int resultCode;
        public Bundle resultData;

        @Override
        public String toString() {
            return sender + " -> " + receiver + " " + action + " (" + requestCode + ", " + resultCode + ")";
        }
    }

    /**
     * Hands message to the kit named by its receiver and returns 0, or KIT_NOT_FOUND.
     */
    public static int send(TransferMessage message) {
        ITransfer kit = SessionImpl.getInstance().findKit(message.receiver);
        if (kit == null) {
            return KIT_NOT_FOUND;
        }
        kit.onReceived(message);
        return 0;
    }
}
