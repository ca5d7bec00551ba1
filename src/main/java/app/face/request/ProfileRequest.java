/*
 * Fetches a user profile with a GET on the given path and passes the reply, typed as ProfileData,
 * to the callback. Unlike the other requests, no params object or order tag is attached.
 * ProfileData is a flat serializable record, and its attachments are ProfileBrief key, value and
 * type triples.
 */
package app.face.request;

import net.garrobex.Call2;
import net.garrobex.Http;

import java.util.List;

public class ProfileRequest {
    /**
     * path is used unchanged as the URL, so any query string must already be in it.
     */
    public static void fetchProfile(String path, Call2.LegacyCallback<ProfileData> callback) {
        Http.get(path)
            .enqueue(ProfileData.class, callback);
    }

    public static class ProfileData implements java.io.Serializable {
        public int level;
        public String userId;
        public String nickname;
        public String avatarUrl;
        public boolean verified;
        public String idNumber;
        public String phone;
        public String email;
        public String birthday;
        public String gender;
        public String province;
        public String city;
        public String district;
        public String homeAddress;
        public String zipCode;
        public String company;
        public String department;
        public String title;
        public String nation;
        public String remark;
        public ProfileBrief[] attachments;
        public List<String> interests;
        public List<String> tags;
    }

    public static class ProfileBrief implements java.io.Serializable {
        public String key;
        public String value;
        public String type;
    }
}
