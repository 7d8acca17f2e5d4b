/*
 * Immutable record for one enquiry row. Student name, parent name, mobile number and date are all
 * kept as strings, set once in the constructor and only read through getters.
 */
package in.brivatro.o3erp.npsteachers.ModelClass;

public class Enquiry_Summary_Model {

    private String StudentName;
    private String ParentName;
    private String MobileNumber;
    /**
     * The date stays as the text it was given; nothing here parses or checks its format.
     */
    private String Date;

    public Enquiry_Summary_Model(String studentName, String parentName, String mobileNumber, String date) {
        StudentName = studentName;
        ParentName = parentName;
        MobileNumber = mobileNumber;
        Date = date;
    }

    public String getStudentName() {
        return StudentName;
    }

    public String getParentName() {
        return ParentName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getDate() {
        return Date;
    }
}
