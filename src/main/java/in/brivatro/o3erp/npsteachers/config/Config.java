/*
 * Holds app-wide constants: server endpoints for homework images, SMS, camera uploads and enquiry
 * OTP; a folder name for images; keys for push-notification broadcasts and preferences; a topic
 * name; and notification ids.
 */
package in.brivatro.o3erp.npsteachers.config;

public class Config {
    public static final String FILE_UPLOAD_URL = "http://erp-school.example/HomeWorkImage.aspx";
    public static final String FILE_UPLOAD_URL_SMS = "http://erp-school.example/SendSMSStudent.aspx";



    public static final String CAMERA_FILE_UPLOAD_URL = "http://erp-school.example/upload_image_camera.php";

    /**
     * This is a folder name rather than a path, and it contains spaces.
     */
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";



    //URL for enquiry OTP

    public static String EnquirOtpUrl = "https://school.example/OTP.aspx?";


    // Firebase notification
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String TOPIC = "Navakar_Public_School_Rajim_Teachers";
    public static final String SHARED_PREF = "firebase_RegId";

    // Notification Id
    public static final int NOTIFICATION_ID=100,NOTIFICATION_ID_BIG_IMAGE=101;
}
