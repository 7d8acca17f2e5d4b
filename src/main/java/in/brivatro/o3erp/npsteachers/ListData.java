/*
 * Holds one row of values as a plain mutable object: every value sits in a field reached through a
 * matching getter and setter, with no checks, conversions or derived values. A single class
 * carries fields for many kinds of rows, such as classes and sections, chapters and topics, tasks,
 * periods, attendance and leave counts. Each caller fills only the fields its row needs and leaves
 * the rest at Java defaults, so readers must know which setters were used for a given row.
 */
package in.brivatro.o3erp.npsteachers;

public class ListData {

    /**
     * Every String field starts as null and stays so until its setter runs, so a getter never set
     * for this row returns null. Fields have package access, so code in this package can assign
     * them directly and skip the setters.
     */
    String  ClassName,Section,
            Topic,ComHour,Date,Title,
            CategoryDescription,LastImagePath,ImageUrl,
            Name,SDate,EDate,WorkType,Priority,TaskDescription,
            Assign,TaskDone,TDTID,TaskDoc,Status,Description,AdmID,
            Periods,Timeslots,Subject,ClassRollNo,
            SessionId,SubjectName,Chapter,Total,Remain,Taken,LeaveType,LID;

    /**
     * Int fields default to 0 when never set, so a 0 read back can't be told apart from an id or
     * color explicitly set to 0.
     */
    int     id,SectionId,ChapterId,TPID,GLID,GCID,ClassId,Color,SubjectId;

    /**
     * Both flags start false; their accessors follow the bean isX/setX pattern, so
     * isPeriodAssigned() and setPeriodAssigned(boolean) pair with the first field.
     */
    boolean isPeriodAssigned,isStudentPresent;

    /**
     * Total, Remain and Taken are held as text, so any sum or comparison must parse them first; a
     * null or non-numeric value passes through here unchanged.
     */
    public String getTotal() {
        return Total;
    }

    public void setTotal(String total) {
        Total = total;
    }

    public String getRemain() {
        return Remain;
    }

    public void setRemain(String remain) {
        Remain = remain;
    }

    public String getTaken() {
        return Taken;
    }

    public void setTaken(String taken) {
        Taken = taken;
    }

    public String getLeaveType() {
        return LeaveType;
    }

    public void setLeaveType(String leaveType) {
        LeaveType = leaveType;
    }

    public String getLID() {
        return LID;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the
     * assignment would write the parameter to itself and leave the field null.
     */
    public void setLID(String LID) {
        this.LID = LID;
    }

    public int getSubjectId() {
        return SubjectId;
    }

    public void setSubjectId(int subjectId) {
        SubjectId = subjectId;
    }

    public String getPeriods() {
        return Periods;
    }

    public void setPeriods(String periods) {
        this.Periods = periods;
    }

    public String getTimeslots() {
        return Timeslots;
    }

    public void setTimeslots(String timeslots) {
        this.Timeslots = timeslots;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    /**
     * Returns the flag as last set; it is false for any row where setPeriodAssigned was never
     * called.
     */
    public boolean isPeriodAssigned() {
        return isPeriodAssigned;
    }

    public void setPeriodAssigned(boolean periodAssigned) {
        isPeriodAssigned = periodAssigned;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getClassRollNo() {
        return ClassRollNo;
    }

    public void setClassRollNo(String classRollNo) {
        ClassRollNo = classRollNo;
    }

    /**
     * Returns the student-present flag, which reads false both when set false and when never set.
     */
    public boolean isStudentPresent() {
        return isStudentPresent;
    }

    public void setStudentPresent(boolean studentPresent) {
        isStudentPresent = studentPresent;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getAdmID() {
        return AdmID;
    }

    public void setAdmID(String admID) {
        AdmID = admID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getClassId() {
        return ClassId;
    }

    public void setClassId(int classId) {
        ClassId = classId;
    }

    public String getTaskDoc() {
        return TaskDoc;
    }

    public void setTaskDoc(String taskDoc) {
        TaskDoc = taskDoc;
    }

    public String getTDTID() {
        return TDTID;
    }

    public void setTDTID(String TDTID) {
        this.TDTID = TDTID;
    }

    public String getTaskDone() {
        return TaskDone;
    }

    public void setTaskDone(String taskDone) {
        TaskDone = taskDone;
    }

    public String getAssign() {
        return Assign;
    }

    public void setAssign(String assign) {
        Assign = assign;
    }

    public String getTaskDescription() {
        return TaskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        TaskDescription = taskDescription;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public String getWorkType() {
        return WorkType;
    }

    public void setWorkType(String workType) {
        WorkType = workType;
    }

    /**
     * EDate and SDate are stored as raw strings; nothing parses them or checks that the start
     * comes before the end.
     */
    public String getEDate() {
        return EDate;
    }

    public void setEDate(String EDate) {
        this.EDate = EDate;
    }

    public String getSDate() {
        return SDate;
    }

    public void setSDate(String SDate) {
        this.SDate = SDate;
    }

    public int getSectionId() {
        return SectionId;
    }

    public void setSectionId(int sectionId) {
        SectionId = sectionId;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public String getSection() {
        return Section;
    }

    public void setSection(String section) {
        Section = section;
    }

    /**
     * This pair reads and writes the field ChapterId, though the accessor names end in ID, so a
     * search for getChapterId finds nothing.
     */
    public int getChapterID() {
        return ChapterId;
    }

    public void setChapterID(int chapterId) {
        ChapterId = chapterId;
    }

    public int getTPID() {
        return TPID;
    }

    public void setTPID(int TPID) {
        this.TPID = TPID;
    }

    public String getTopic() {
        return Topic;
    }

    public void setTopic(String topic) {
        Topic = topic;
    }

    public String getComHour() {
        return ComHour;
    }

    public void setComHour(String comHour) {
        ComHour = comHour;
    }

    public String getChapter() {
        return Chapter;
    }

    public void setChapter(String chapter) {
        Chapter = chapter;
    }

    public String getDate() {
        return Date;
    }

    /**
     * The parameter shadows the field Date, so this.Date is what makes the value reach the field.
     */
    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Stored exactly as given; nothing here checks that the int is a valid color value.
     */
    public int getColor() {
        return Color;
    }

    public void setColor(int color) {
        Color = color;
    }


    public int getGLID() {
        return GLID;
    }

    public void setGLID(int GLID) {
        this.GLID = GLID;
    }

    public String getCategoryDescription() {
        return CategoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        CategoryDescription = categoryDescription;
    }

    public String getLastImagePath() {
        return LastImagePath;
    }

    public void setLastImagePath(String lastImagePath) {
        LastImagePath = lastImagePath;
    }

    public int getGCID() {
        return GCID;
    }

    public void setGCID(int GCID) {
        this.GCID = GCID;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getId() {
        return id;
    }

    /**
     * Writes the lowercase id field, which is separate from the other id fields such as SectionId
     * or ClassId.
     */
    public void setId(int id) {
        this.id = id;
    }

}
