// Stand-in for the Facebook SDK's AccessToken: stands for a logged-in user and carries that user's id, name and e-mail.
package com.facebook;

public class AccessToken {

    private final String userId;
    private final String name;
    private final String email;

    /**
     * Unlike the SDK's token, this one carries the user's name and e-mail itself.
     */
    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    String field(String key) {
        switch (key) {
            case "id": return userId;
            case "name": return name;
            case "email": return email;
            default: return null;
        }
    }
}
