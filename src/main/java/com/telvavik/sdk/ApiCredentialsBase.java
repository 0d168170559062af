/*
 * Holds the four credential values in final fields set once by the constructor, with a getter for
 * each and a toString that masks the password.
 */
package com.telvavik.sdk;

/** API key request credentials. */
class ApiCredentialsBase {
    public ApiCredentialsBase(String accountId,
            String password,
            String emailId,
            int serviceId) {
        this.accountId = accountId;
        this.password = password;
        this.emailId = emailId;
        this.serviceId = serviceId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPassword() {
        return password;
    }

    public int getServiceId() {
        return serviceId;
    }

    @Override
    public String toString() {
        // The password prints as *** whenever it is non-null, so logging this object shows the
        // account, email and service id but never the password text.
        return "ApiCredentialsBase{" +
                "accountId=" + accountId +
                ",password=" + (password == null ? "null" : "***") +
                ",emailId=" + emailId +
                ",serviceId=" + serviceId +
        "}";
    }

    /*package*/ final String accountId;
    /*package*/ final String password;
    /*package*/ final String emailId;
    /*package*/ final int serviceId;
}
