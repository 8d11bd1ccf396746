package com.qihoo.gamecenter.sdk.pay.bank;

/**
 * The icon of a bank by its bank code; every bank without its own art shows the generic card
 * icon.
 */
public final class BankCodeMapper {

    /** The generic bank-card icon (PayResourceManager id). */
    private static final int GENERIC_CARD_ICON = 1073742256;

    private BankCodeMapper() {
    }

    public static int getIconId(String bankCode) {
        return GENERIC_CARD_ICON;
    }
}
