/*
 * Serializable description of one input a service asks for: its identifiers, label, keyboard and
 * input types, response display settings and an editable flag, all as text.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicInputEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String DisplayResponseinLabel;
    public String InputAliasName;
    public String InputCall;
    public String InputIdentifier;
    public String InputKeyboardType;
    public String InputType;
    public String InputTypeText;
    public String LabelText;
    public String LoadAtFirst;
    public String ResponseLabelText;
    public String ResponseType;
    public String ServiceInputID;
    public String Translations;
    public String isInputEditable;
    /**
     * Starts empty, so an input with no alias entries yields an empty list rather than null.
     */
    public ArrayList<AliasListDetails> list = new ArrayList<AliasListDetails>();
}
