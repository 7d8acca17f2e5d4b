/*
 * Pairs a class's display name with its id. Both are fixed at construction.
 */
package in.brivatro.o3erp.npsteachers.ModelClass;

public class StudentClassModel {

    private String ClassName;
    private String ClssId;

    public StudentClassModel(String className, String clssId) {
        ClassName = className;
        ClssId = clssId;
    }

    public String getClassName() {
        return ClassName;
    }

    public String getClssId() {
        return ClssId;
    }

    @Override
    public String toString() {
        // Only the name is returned, so any widget that renders items through toString shows the
        // name and leaves the id hidden.
        return ClassName;
    }
}
