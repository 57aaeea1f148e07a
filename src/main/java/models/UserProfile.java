/*
 * Holds one profile card as a value object. The constructor copies each argument into the field of
 * the same name, every getter returns its field unchanged, and only requestedBy and status have
 * setters, so those two are the only values that can change after construction. Each field is an
 * int, a String or a Double, and all three are serializable, so default Java serialization can
 * write the whole object when it travels in a Bundle; a field of a non-serializable type would
 * make that fail.
 */
package models;

import java.io.Serializable;

/**
 * One profile card from the server, built in MainActivity.loadProfiles. Serializable so the list
 * can be handed to ProfileViewActivity in a Bundle.
 */
public class UserProfile implements Serializable {
    private int profileListMode;
    private int userId;
    private String name;
    private String email;
    private String gender;
    private String dob;
    private String height;
    private String maritalStatus;
    /**
     * Boxed, so a profile without coordinates can carry null here; unboxing such a value into a
     * double, for example to compute a distance, throws NullPointerException.
     */
    private Double longitude;
    private Double latitude;
    private String location;
    private String motherTongue;
    private String profession;
    private String income;
    private String food;
    private String drink;
    private String smoking;
    private String purpose;
    private String bio;
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String firebaseUid;
    private String fcmToken;
    private String lastSeen;
    /**
     * Plain ints, so unlike the coordinates these can't be null; the constructor demands a number
     * for each.
     */
    private int requestedBy;
    private int requestedTo;
    private String status;
    private String physicalStatus;
    private String religion;
    private String caste;
    private String subCaste;
    private String gothram;
    private String nakshatra;
    private String suddhaJathakam;
    private String dosham;
    private String familyStatus;
    private String familyType;
    private String familyValues;

    /**
     * Arguments are positional and mostly Strings, so a swapped pair compiles without error; note
     * that longitude comes before latitude, and requestedBy before requestedTo.
     */
    public UserProfile(int profileListMode, int userId, String name, String email, String gender, String dob, String height,
                       String maritalStatus, Double longitude, Double latitude, String location, String motherTongue,
                       String profession, String income, String food, String drink, String smoking, String purpose,
                       String bio, String image1, String image2, String image3, String image4, String firebaseUid,
                       String fcmToken, String lastSeen, int requestedBy, int requestedTo, String status,
                       String physicalStatus, String religion, String caste, String subCaste, String gothram,
                       String nakshatra, String suddhaJathakam, String dosham, String familyStatus, String familyType,
                       String familyValues) {
        // No argument is copied or validated: nulls and empty Strings are kept exactly as passed.
        this.profileListMode = profileListMode;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.dob = dob;
        this.height = height;
        this.maritalStatus = maritalStatus;
        // Both coordinates are stored as passed, including null, with no range check.
        this.longitude = longitude;
        this.latitude = latitude;
        this.location = location;
        this.motherTongue = motherTongue;
        this.profession = profession;
        this.income = income;
        this.food = food;
        this.drink = drink;
        this.smoking = smoking;
        this.purpose = purpose;
        this.bio = bio;
        // The four picture slots are independent; nothing here compacts them, so image1 can be
        // null while image4 is set.
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.firebaseUid = firebaseUid;
        this.fcmToken = fcmToken;
        this.lastSeen = lastSeen;
        this.requestedBy = requestedBy;
        this.requestedTo = requestedTo;
        this.status = status;
        this.physicalStatus = physicalStatus;
        this.religion = religion;
        this.caste = caste;
        this.subCaste = subCaste;
        this.gothram = gothram;
        this.nakshatra = nakshatra;
        this.suddhaJathakam = suddhaJathakam;
        this.dosham = dosham;
        this.familyStatus = familyStatus;
        this.familyType = familyType;
        this.familyValues = familyValues;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returned as the raw String the constructor got; no date parsing happens here.
     */
    public String getDob() {
        return dob;
    }

    public String getHeight() {
        return height;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getMotherTongue() {
        return motherTongue;
    }

    public String getProfession() {
        return profession;
    }

    public String getIncome() {
        return income;
    }

    public String getFood() {
        return food;
    }

    public String getDrink() {
        return drink;
    }

    public String getSmoking() {
        return smoking;
    }

    public String getBio() {
        return bio;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getImage4() {
        return image4;
    }

    public String getFirebaseUid() {
        return firebaseUid;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public int getRequestedBy() {
        return requestedBy;
    }

    /**
     * One of only two setters: requestedBy can be changed on a card already held in a list without
     * rebuilding it through the constructor.
     */
    public void setRequestedBy(int requestedBy) {
        this.requestedBy = requestedBy;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status is the other changeable value; the setter accepts any String, including null, with no
     * check.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhysicalStatus() {
        return physicalStatus;
    }

    public String getReligion() {
        return religion;
    }

    public String getCaste() {
        return caste;
    }

    public String getSubCaste() {
        return subCaste;
    }

    public String getGothram() {
        return gothram;
    }

    public String getNakshatra() {
        return nakshatra;
    }

    public String getSuddhaJathakam() {
        return suddhaJathakam;
    }

    public String getDosham() {
        return dosham;
    }

    public String getFamilyStatus() {
        return familyStatus;
    }

    public String getFamilyType() {
        return familyType;
    }

    public String getFamilyValues() {
        return familyValues;
    }
}
