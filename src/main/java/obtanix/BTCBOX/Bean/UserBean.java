/*
 * User profile response wrapping one data object. Its fields are read-only Strings: user id,
 * email, name, auth flags, phone, transfer and bank-user values, invite code, and first and last
 * name pairs prefixed e and j. Nothing here parses them, so flags must be compared as text.
 */
package obtanix.BTCBOX.Bean;

/**
 * /ajax/user/user 返回的用户信息。
 */
public class UserBean {

    /**
     * Stays null unless the response had data, so check it before chaining getData().getX().
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String email;
        private String name;
        private String auth;
        private String authtype;
        private String phone;
        private String gatransfer;
        private String bankuser;
        private String invite_code;
        private String efirstname;
        private String elastname;
        private String jfirstname;
        private String jlastname;

        public String getUid() {
            return uid;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public String getAuth() {
            return auth;
        }

        public String getAuthtype() {
            return authtype;
        }

        public String getPhone() {
            return phone;
        }

        public String getGatransfer() {
            return gatransfer;
        }

        public String getBankuser() {
            return bankuser;
        }

        public String getInvite_code() {
            return invite_code;
        }

        public String getEfirstname() {
            return efirstname;
        }

        public String getElastname() {
            return elastname;
        }

        public String getJfirstname() {
            return jfirstname;
        }

        public String getJlastname() {
            return jlastname;
        }
    }
}
