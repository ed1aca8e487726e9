/*
 * Person credited on a movie: its fields are exposed read-only, plus three public back-references
 * to the actor, director or writer entry that produced it. CINMovieBulk's *AsPersons methods fill
 * those references, so they stay null until one of those methods has run for this object. Image
 * URLs follow the same base-URL-plus-size-folder scheme as movie posters, with a person
 * placeholder.
 */
package de.talraro.talraro.model;

import de.talraro.talraro.R;
import de.talraro.talraro.util.ui.CINResources;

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

    /**
     * A null or empty imageFile falls back to the w154 person placeholder; the Large and Ultra
     * variants use w300 and w780 in the same way.
     */
    public String getImageURLSmall() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                CINResources.getStringResource(R.string.image_base_url) + "w154/no-person-poster.jpg" : CINResources.getStringResource(R.string.image_base_url) + "w154/" + this.imageFile;
    }

    public String getImageURLLarge() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                CINResources.getStringResource(R.string.image_base_url) + "w300/no-person-poster.jpg" : CINResources.getStringResource(R.string.image_base_url) + "w300/" + this.imageFile;
    }

    public String getImageURLUltra() {
        return (this.imageFile == null || this.imageFile.length() == 0) ?
                CINResources.getStringResource(R.string.image_base_url) + "w780/no-person-poster.jpg" : CINResources.getStringResource(R.string.image_base_url) + "w780/" + this.imageFile;
    }

}
