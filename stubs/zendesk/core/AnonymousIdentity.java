// Plain stand-in for the Zendesk support SDK (zendesk.*), which can't be had here.
package zendesk.core;

/** A user known only by a name and an e-mail address. */
public class AnonymousIdentity implements Identity {
    private final String name, email;

    private AnonymousIdentity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    @Override
    public String toString() {
        return name + " <" + email + ">";
    }

    public static class Builder {
        private String name, email;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(name, email);
        }
    }
}
