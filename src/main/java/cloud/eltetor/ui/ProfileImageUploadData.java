/*
 * JSON body for the profile image upload: a fixed PNG MIME type plus base64 data.
 */
package cloud.eltetor.ui;

class ProfileImageUploadData {
    String mimeType = "image/png", data;

    public ProfileImageUploadData(String base64Data) {
        this.data = base64Data;
    }
}
