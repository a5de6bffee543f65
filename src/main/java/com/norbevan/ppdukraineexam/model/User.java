/*
 * Keeps one user's account and profile fields as a mutable holder that other code fills by
 * setters, by the all-argument setup or by copying another User. setup(User) feeds the long setup,
 * which the full constructor also uses, so a new field has to be added to both setups and the
 * constructor. The checks isAuthorized, isProfileTotallyFilled and isHasGroup read only these
 * fields, and clear resets most of them to fixed values.
 */
package com.norbevan.ppdukraineexam.model;

public class User {
    private String email;
    private String password;
    private String deviceId;
    /**
     * A long that clear sets to 0; nothing in this class compares it.
     */
    private long proStatusEndDate;
    private boolean isFromSocial;
    private int id;
    private String fio;
    private int regionId;
    private int cityId;
    private String phone;
    private int drivingSchoolId;
    private boolean driversLicense;
    private String carModel;
    private InsuranceEnum insurance;
    private String avatarSrc;
    private boolean isHasSiteProAccount;
    /**
     * Only its own setter writes it: setup and clear leave it as it is.
     */
    private int tokenValidationResult;
    /**
     * Values above 0 make isHasGroup true.
     */
    private int groupId;

    /**
     * user must not be null, and its tokenValidationResult is not copied.
     */
    public void setup(User user) {
        setup(user.getEmail(), user.getPassword(), user.getDeviceId(), user.getProStatusEndDate(), user.isFromSocial(),
                user.getId(), user.getFio(), user.getRegionId(), user.getCityId(), user.getPhone(),user.getDrivingSchoolId(),
                user.isDriversLicense(), user.getCarModel(), user.getInsurance(), user.getAvatarSrc(), user.isHasSiteProAccount(), user.getGroupId());
    }

    /**
     * Assigns every field but tokenValidationResult in parameter order; swapping two same-typed
     * arguments such as regionId and cityId compiles without error, so callers must match the
     * order.
     */
    public void setup(String email, String password, String deviceId, long proStatusEndDate,
                      boolean isFromSocial, int id, String fio, int regionId, int cityId,
                      String phone, int drivingSchoolId, boolean driversLicense,
                      String carModel, InsuranceEnum insurance, String avatarSrc, boolean isHasSiteProAccount, int groupId) {
        this.email = email;
        this.password = password;
        this.deviceId = deviceId;
        this.proStatusEndDate = proStatusEndDate;
        this.isFromSocial = isFromSocial;
        this.id = id;
        this.fio = fio;
        this.regionId = regionId;
        this.cityId = cityId;
        this.phone = phone;
        this.drivingSchoolId = drivingSchoolId;
        this.driversLicense = driversLicense;
        this.carModel = carModel;
        this.insurance = insurance;
        this.avatarSrc = avatarSrc;
        this.isHasSiteProAccount = isHasSiteProAccount;
        this.groupId = groupId;
    }

    /**
     * Only this constructor defaults insurance to InsuranceEnum.NO; the full constructor stores
     * whatever it is given, null included.
     */
    public User() {
        insurance = InsuranceEnum.NO;
    }

    public User(String email,
                String password,
                String deviceId,
                long proStatusEndDate,
                boolean isFromSocial,
                int id,
                String fio,
                int regionId,
                int cityId,
                String phone,
                int drivingSchoolId,
                boolean driversLicense,
                String carModel,
                InsuranceEnum insurance,
                String avatarSrc,
                boolean isHasSiteProAccount,
                int groupId) {
        setup(email, password, deviceId, proStatusEndDate, isFromSocial, id, fio, regionId,
                cityId, phone, drivingSchoolId, driversLicense, carModel, insurance, avatarSrc, isHasSiteProAccount, groupId);
    }

    /**
     * avatarSrc, isHasSiteProAccount, tokenValidationResult and groupId are not part of this text.
     */
    @Override
    public String toString() {
        return "================== USER ==================\n" +
                "=== userid: " + id + "\n" +
                "===== fio: " + fio + "\n" +
                "===== email: " + email + "\n" +
                "===== password: " + password + "\n" +
                "===== deviceId: " + deviceId + "\n" +
                "===== proStatusEndDate: " + proStatusEndDate + "\n" +
                "===== isFromSocial: " + isFromSocial + "\n" +
                "===== regionId: " + regionId + "\n" +
                "===== cityId: " + cityId + "\n" +
                "===== phone: " + phone + "\n" +
                "===== drivingSchoolId: " + drivingSchoolId + "\n" +
                "===== driversLicense: " + driversLicense + "\n" +
                "===== carModel: " + carModel + "\n" +
                "===== insurance: " + insurance;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getProStatusEndDate() {
        return proStatusEndDate;
    }

    public void setProStatusEndDate(long proStatusEndDate) {
        this.proStatusEndDate = proStatusEndDate;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isFromSocial() {
        return isFromSocial;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setIsFromSocial(Boolean isFromSocial) {
        this.isFromSocial = isFromSocial;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDriversLicense(boolean driversLicense) {
        this.driversLicense = driversLicense;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setInsurance(InsuranceEnum insurance) {
        this.insurance = insurance;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setDrivingSchoolId(int drivingSchoolId) {
        this.drivingSchoolId = drivingSchoolId;
    }

    public void setHasSiteProAccount(boolean isHasSiteProAccount) {
        this.isHasSiteProAccount = isHasSiteProAccount;
    }

    public int getId() {
        return id;
    }

    public String getFio() {
        return fio;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isDriversLicense() {
        return driversLicense;
    }

    public String getCarModel() {
        return carModel;
    }

    public InsuranceEnum getInsurance() {
        return insurance;
    }

    public int getCityId() {
        return cityId;
    }

    public int getDrivingSchoolId() {
        return drivingSchoolId;
    }

    public String getAvatarSrc() {
        return avatarSrc;
    }

    public void setAvatarSrc(String avatarSrc) {
        this.avatarSrc = avatarSrc;
    }

    /**
     * Drops the first five characters when phone is longer than five, e.g. a 13-character number
     * keeps its last 8; a phone of five or fewer characters, or null, is returned as is.
     */
    public String getPhoneWithoutCode() {
        String result = "";
        if (phone != null && phone.length() > 5) {
            result = phone.substring(5);
        } else {
            result = phone;
        }
        return result;
    }

    /**
     * True only when email, fio, phone and carModel are non-null and non-empty and regionId and
     * cityId are above 0; drivingSchoolId, driversLicense, insurance and avatarSrc are not
     * checked.
     */
    public boolean isProfileTotallyFilled() {
        if (email == null || email.length() == 0) return false;
        if (fio == null || fio.length() == 0) return false;
        if (regionId <= 0) return false;
        if (cityId <= 0) return false;
        if (phone == null || phone.length() == 0) return false;
        if (carModel == null || carModel.length() == 0) return false;

        return true;
    }

    /**
     * A positive id alone is enough; without one, email, password and deviceId must all be
     * non-null and non-empty, e.g. id 0 with an empty deviceId gives false.
     */
    public boolean isAuthorized() {
        return (id > 0) ||
                ((email != null && email.length() > 0) && (password != null && password.length() > 0) &&
                        (deviceId != null && deviceId.length() > 0));
    }

    /**
     * Sets regionId to 1 and cityId to 19 rather than 0, so after clear isProfileTotallyFilled
     * fails only on the emptied strings; deviceId, isHasSiteProAccount, tokenValidationResult and
     * groupId keep their values.
     */
    public void clear() {
        email = null;
        password = null;
        proStatusEndDate = 0;
        isFromSocial = false;
        id = 0;
        fio = null;
        regionId = 1;
        cityId = 19;
        phone = null;
        drivingSchoolId = 0;
        driversLicense = false;
        carModel = null;
        insurance = InsuranceEnum.NO;
        avatarSrc = null;
    }

    public boolean isHasSiteProAccount() {
        return isHasSiteProAccount;
    }

    public int getTokenValidationResult() {
        return tokenValidationResult;
    }

    public void setTokenValidationResult(int tokenValidationResult) {
        this.tokenValidationResult = tokenValidationResult;
    }

    /**
     * groupId 0 or below, the default for a new User, means no group.
     */
    public boolean isHasGroup() {
        return groupId > 0;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }
}
