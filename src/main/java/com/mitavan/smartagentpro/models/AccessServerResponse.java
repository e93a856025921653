/*
 * Holds the reply to an access request as plain fields: the top-level strings cause, code, message
 * and response, plus a nested DataAccess payload that in turn carries an Update record. Nothing
 * here validates or converts values. Every field is a String or a list of Strings, and callers
 * must interpret it. DataAccess and Update are non-static inner classes, so each instance is tied
 * to an enclosing AccessServerResponse and can only be created through one, as in outer.new
 * DataAccess(). Getters return the stored references directly.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class AccessServerResponse {
    /**
     * These top-level strings are each null until their setter is called, and no method here
     * checks them or relates them to one another.
     */
    private String cause;
    private String code;
    /**
     * Stays null until setData is called, so callers reading getData() must handle null before
     * reaching any DataAccess field.
     */
    private DataAccess data;
    private String message;
    private String response;

    public String getCause() {
        return this.cause;
    }

    public String getCode() {
        return this.code;
    }

    public DataAccess getData() {
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public String getResponse() {
        return this.response;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataAccess data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Payload values are held exactly as given, with no field parsed or typed here, so any
     * conversion to numbers or flags happens in callers.
     */
    public class DataAccess {
        private String applicationType;
        private String cellsAppRange;
        /**
         * This is the only collection field. setCellsMapLayer stores the caller's list itself and
         * getCellsMapLayer hands back that same list, so changes made through either side are
         * shared. It is null until set.
         */
        private ArrayList<String> cellsMapLayer;
        private String cellsMapSearch;
        private String domain;
        private String ftpPassword;
        private String ftpUser;
        private String idAccount;
        private String idClient;
        private String idDevice;
        private String idEula;
        private String idLicense;
        private String iperfUrl;
        private String licenseName;
        private String message;
        private String remoteControl;
        private String showMessage;
        private String speedTestUrl;
        /**
         * Null until setUpdate is called, so check it before reading link, mandatory or update.
         */
        private Update update;
        private String urlServerClient;

        public String getApplicationType() {
            return this.applicationType;
        }

        public String getCellsAppRange() {
            return this.cellsAppRange;
        }

        public ArrayList<String> getCellsMapLayer() {
            return this.cellsMapLayer;
        }

        public String getCellsMapSearch() {
            return this.cellsMapSearch;
        }

        public String getDomain() {
            return this.domain;
        }

        public String getFtpPassword() {
            return this.ftpPassword;
        }

        public String getFtpUser() {
            return this.ftpUser;
        }

        public String getIdAccount() {
            return this.idAccount;
        }

        public String getIdClient() {
            return this.idClient;
        }

        public String getIdDevice() {
            return this.idDevice;
        }

        public String getIdEula() {
            return this.idEula;
        }

        public String getIdLicense() {
            return this.idLicense;
        }

        public String getIperfUrl() {
            return this.iperfUrl;
        }

        public String getLicenseName() {
            return this.licenseName;
        }

        public String getMessage() {
            return this.message;
        }

        public String getRemoteControl() {
            return this.remoteControl;
        }

        public String getShowMessage() {
            return this.showMessage;
        }

        public String getSpeedTestUrl() {
            return this.speedTestUrl;
        }

        public Update getUpdate() {
            return this.update;
        }

        public String getUrlServerClient() {
            return this.urlServerClient;
        }

        public void setApplicationType(String applicationType) {
            this.applicationType = applicationType;
        }

        public void setCellsAppRange(String cellsAppRange) {
            this.cellsAppRange = cellsAppRange;
        }

        public void setCellsMapLayer(ArrayList<String> cellsMapLayer) {
            this.cellsMapLayer = cellsMapLayer;
        }

        public void setCellsMapSearch(String cellsMapSearch) {
            this.cellsMapSearch = cellsMapSearch;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setFtpPassword(String ftpPassword) {
            this.ftpPassword = ftpPassword;
        }

        public void setFtpUser(String ftpUser) {
            this.ftpUser = ftpUser;
        }

        public void setIdAccount(String idAccount) {
            this.idAccount = idAccount;
        }

        public void setIdClient(String idClient) {
            this.idClient = idClient;
        }

        public void setIdDevice(String idDevice) {
            this.idDevice = idDevice;
        }

        public void setIdEula(String idEula) {
            this.idEula = idEula;
        }

        public void setIdLicense(String idLicense) {
            this.idLicense = idLicense;
        }

        public void setIperfUrl(String iperfUrl) {
            this.iperfUrl = iperfUrl;
        }

        public void setLicenseName(String licenseName) {
            this.licenseName = licenseName;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setRemoteControl(String remoteControl) {
            this.remoteControl = remoteControl;
        }

        public void setShowMessage(String showMessage) {
            this.showMessage = showMessage;
        }

        public void setSpeedTestUrl(String speedTestUrl) {
            this.speedTestUrl = speedTestUrl;
        }

        public void setUpdate(Update update) {
            this.update = update;
        }

        public void setUrlServerClient(String urlServerClient) {
            this.urlServerClient = urlServerClient;
        }
    }

    /**
     * Keeps three strings. mandatory and update are text rather than booleans, so callers decide
     * which values count as true. Like DataAccess, it needs an enclosing AccessServerResponse to
     * be created.
     */
    public class Update {
        private String link;
        private String mandatory;
        private String update;

        public String getLink() {
            return this.link;
        }

        public String getMandatory() {
            return this.mandatory;
        }

        public String getUpdate() {
            return this.update;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMandatory(String mandatory) {
            this.mandatory = mandatory;
        }

        public void setUpdate(String update) {
            this.update = update;
        }
    }
}
