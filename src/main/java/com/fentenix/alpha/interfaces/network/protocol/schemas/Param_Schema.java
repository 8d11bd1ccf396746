package com.fentenix.alpha.interfaces.network.protocol.schemas;

/**
 * One configuration parameter: its name and value.
 */
public class Param_Schema {

    public String ParamName;
    public String ParamValue;
}
