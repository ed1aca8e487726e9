/*
 * Mutable holder for three strings: a QR code file, a pass book file and a retrieve code. Each has
 * a plain getter and setter with no checks, so any of them may be null.
 */
package de.talraro.talraro.model;

public class CINPaymentInfoDataContainer {

    // API attributes
    private String qrCodeFile;
    private String passBookFile;
    private String retrieveCode;

    public String getQrCodeFile() {
        return qrCodeFile;
    }

    public String getPassBookFile() {
        return passBookFile;
    }

    public String getRetrieveCode() {
        return retrieveCode;
    }

    public void setQrCodeFile(String qrCodeFile) {
        this.qrCodeFile = qrCodeFile;
    }

    public void setPassBookFile(String passBookFile) {
        this.passBookFile = passBookFile;
    }

    public void setRetrieveCode(String retrieveCode) {
        this.retrieveCode = retrieveCode;
    }

}
