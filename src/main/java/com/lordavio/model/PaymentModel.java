/*
 * Serializable description of one service input: id, alias, type text, keyboard type, label,
 * editability, call and response display settings, identifier, status, a load-at-first flag, alias
 * list details and translations. Fields have getters and setters that store and return values
 * unchanged.
 */
package com.lordavio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentModel  implements Serializable{

    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * directly, bypassing the accessors.
     */
    String serviceInputId;
    String inputAliasName;
    String inputTypeText;
    String inputKeyboardType;
    String inputType;
    String labelText;
    /**
     * Flags such as editability and load-at-first are strings, so their meaning depends on the
     * text a caller compares them against.
     */
    String isInputEditable;
    String inputCall;
    String displayResponseinLabel;
    String responseType;
    String responseLabelText;
    String inputIdentifier;
    String inputStatus;

    String LoadAtFirst;
    /**
     * Starts null rather than as an empty list, so check it before iterating. This differs from
     * the list fields in other holders here, which are created up front.
     */
    ArrayList<AliasListDetails> aliasListDetails;
    String translations;

    public String getTranslations() {
        return translations;
    }

    public void setTranslations(String translations) {
        this.translations = translations;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this model.
     */
    public ArrayList<AliasListDetails> getAliasListDetails() {
        return aliasListDetails;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through this
     * object.
     */
    public void setAliasListDetails(ArrayList<AliasListDetails> aliasListDetails) {
        this.aliasListDetails = aliasListDetails;
    }

    public String getLoadAtFirst() {
        return LoadAtFirst;
    }

    /**
     * The field is capitalised, so the assignment needs no this prefix.
     */
    public void setLoadAtFirst(String loadAtFirst) {
        LoadAtFirst = loadAtFirst;
    }

    /**
     * Returns null until setServiceInputId has run; the same holds for every getter here.
     */
    public String getServiceInputId() {
        return serviceInputId;
    }

    public void setServiceInputId(String serviceInputId) {
        this.serviceInputId = serviceInputId;
    }

    public String getInputAliasName() {
        return inputAliasName;
    }

    public void setInputAliasName(String inputAliasName) {
        this.inputAliasName = inputAliasName;
    }

    public String getInputTypeText() {
        return inputTypeText;
    }

    public void setInputTypeText(String inputTypeText) {
        this.inputTypeText = inputTypeText;
    }

    public String getInputKeyboardType() {
        return inputKeyboardType;
    }

    public void setInputKeyboardType(String inputKeyboardType) {
        this.inputKeyboardType = inputKeyboardType;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public String getInputIdentifier() {
        return inputIdentifier;
    }

    public void setInputIdentifier(String inputIdentifier) {
        this.inputIdentifier = inputIdentifier;
    }

    public String getIsInputEditable() {
        return isInputEditable;
    }

    public void setIsInputEditable(String isInputEditable) {
        this.isInputEditable = isInputEditable;
    }

    public String getInputCall() {
        return inputCall;
    }

    public void setInputCall(String inputCall) {
        this.inputCall = inputCall;
    }

    public String getDisplayResponseinLabel() {
        return displayResponseinLabel;
    }

    public void setDisplayResponseinLabel(String displayResponseinLabel) {
        this.displayResponseinLabel = displayResponseinLabel;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public String getResponseLabelText() {
        return responseLabelText;
    }

    public void setResponseLabelText(String responseLabelText) {
        this.responseLabelText = responseLabelText;
    }

    public String getInputStatus() {
        return inputStatus;
    }

    public void setInputStatus(String inputStatus) {
        this.inputStatus = inputStatus;
    }
}
