package de.talraro.talraro.model;

public class CINPerson extends CINModelObject {

    // API attributes
    private long moviepersonid;
    private String name;
    private String imageFile;
    private boolean externalDBSynced;
    private String biography;
    private String birthday;
    private String homepage;

    // helper members
    public CINDirector mDirector;
    public CINActor mActor;
    public CINWriter mWriter;

    public long getMoviepersonid() {
        return moviepersonid;
    }

    public String getName() {
        return name;
    }

    public String getImageFile() {
        return imageFile;
    }

    public boolean isExternalDBSynced() {
        return externalDBSynced;
    }

    public String getBiography() {
        return biography;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getImageURLSmall() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                "http://images.example/poster/w154/no-person-poster.jpg" : "http://images.example/poster/w154/" + this.imageFile;
    }

    public String getImageURLLarge() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                "http://images.example/poster/w300/no-person-poster.jpg" : "http://images.example/poster/w300/" + this.imageFile;
    }

    public String getImageURLUltra() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                "http://images.example/poster/w780/no-person-poster.jpg" : "http://images.example/poster/w780/" + this.imageFile;
    }

}
