/*
 * Immutable API-key credentials built step by step: the nested Builder collects the fields, and
 * build() passes them through the private constructor to the base class, which stores them.
 */
package com.telvavik.sdk;

/** Credentials for obtaining API key. */
public class ApiCredentials extends ApiCredentialsBase {
    private ApiCredentials(String accountId, String password, String emailId, int serviceId) {
        super(accountId, password, emailId, serviceId);
    }

    /**
     * String fields left unset stay empty strings rather than null, and serviceId stays 0; each
     * setter returns the same builder, so calls can be chained before build().
     */
    public static class Builder {
        public ApiCredentials build() {
            return new ApiCredentials(this);
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setEmailId(String emailId) {
            this.emailId = emailId;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setServiceId(int serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        private String accountId = "";
        private String password = "";
        private String emailId = "";
        private int serviceId;
    }

    private ApiCredentials(Builder builder) {
        super(builder.accountId, builder.password, builder.emailId, builder.serviceId);
    }

}
