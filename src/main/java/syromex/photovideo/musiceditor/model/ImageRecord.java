package syromex.photovideo.musiceditor.model;

/**
 * One chosen photo, as stored in the imagedetail table: indexid, imgid, imguri, cropindex, isfb,
 * imgpos, isdrop. isLocalFile marks an imgUri that is a plain file path rather than a URI.
 */
public class ImageRecord {
    public int indexId;
    public int imgId;
    public String imgUri;
    public int cropIndex;
    public boolean isFb;
    public int imgPos;
    public boolean isDrop;
    public boolean isLocalFile;

    public int getIndexId() {
        return indexId;
    }

    public int getImgId() {
        return imgId;
    }

    public String getImgUri() {
        return imgUri;
    }

    public int getCropIndex() {
        return cropIndex;
    }

    public boolean getIsFb() {
        return isFb;
    }

    public int getImgPos() {
        return imgPos;
    }

    public boolean getIsDrop() {
        return isDrop;
    }
}
