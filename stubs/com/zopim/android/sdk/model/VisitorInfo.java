// Plain stand-in for the Zopim chat SDK (com.zopim.android.sdk), which can't be had here.
package com.zopim.android.sdk.model;

/** The chat visitor's name, e-mail, phone number and note. */
public class VisitorInfo {
    private final String name, email, phoneNumber, note;

    private VisitorInfo(Builder b) {
        name = b.name;
        email = b.email;
        phoneNumber = b.phoneNumber;
        note = b.note;
    }

    @Override
    public String toString() {
        return name + " <" + email + "> " + phoneNumber;
    }

    public static class Builder {
        private String name, email, phoneNumber, note;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder note(String note) {
            this.note = note;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
