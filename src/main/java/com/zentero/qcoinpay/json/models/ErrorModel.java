package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.main.BlankAct.ErrorType;

/**
 * An error as the pages report it to their caller: which side gave it (pay centre or user
 * centre), its code and its text.
 */
public class ErrorModel {

    public ErrorType errorType;
    public String pcErrorCode;
    public String ucErrorCode;
    public String errorMsg;
}
