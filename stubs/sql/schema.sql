-- Stand-in for the school's SQL Server database: the tables and views the app's SQL names,
-- with the columns it reads and writes (H2 in MSSQLServer mode). Text columns are VARCHAR only.

-- School, accounts, employees, sessions ---------------------------------------------------

CREATE TABLE AcademicOrganizationDetails (
    OrgID    INT PRIMARY KEY,
    OrgName  VARCHAR(100) NOT NULL,
    Email    VARCHAR(100),
    WebSite  VARCHAR(100),
    Phone    VARCHAR(20),
    Cell     VARCHAR(20),
    Address  VARCHAR(200),
    City     VARCHAR(50),
    State    VARCHAR(50),
    DOE      DATETIME NOT NULL,          -- end of the school's subscription
    Status   INT DEFAULT 1
);

-- LoginFragment reads "Select *" by position: column 4 is the display name, column 8 the photo.
CREATE TABLE AcademicUserDetails (
    AUID        INT IDENTITY(1,1) PRIMARY KEY,  -- 1
    UserID      VARCHAR(100) NOT NULL UNIQUE,   -- 2
    OrgID       INT NOT NULL,                   -- 3
    UserName    VARCHAR(100) NOT NULL,          -- 4 display name, e.g. "Mr. ..."
    UserType    VARCHAR(1) NOT NULL,            -- 5 'E' employee
    AndroidPass VARCHAR(50),                    -- 6
    Status      INT DEFAULT 1,                  -- 7
    UPhoto      VARCHAR(200)                    -- 8 photo path, e.g. "~/EmpImages/12.jpg"
);

CREATE TABLE EmployeeDetails (
    EmpID       INT PRIMARY KEY,
    OrgID       INT NOT NULL,
    EmpName     VARCHAR(100) NOT NULL,
    Designation VARCHAR(50),
    Email       VARCHAR(100),                   -- equals AcademicUserDetails.UserID
    Mobile      VARCHAR(20),
    RegDate     DATETIME NOT NULL,
    EmpPhoto    VARCHAR(200),
    Status      INT DEFAULT 1
);

CREATE VIEW vwEmployeeDetails AS
SELECT e.EmpID, e.OrgID, e.EmpName, e.Designation, e.Email, e.Mobile, e.RegDate, e.EmpPhoto, e.Status
FROM EmployeeDetails e;

CREATE TABLE AcademicSession (
    SesID        VARCHAR(10) PRIMARY KEY,   -- e.g. '2026-27'
    SessionYear  VARCHAR(10) NOT NULL,      -- equal to SesID
    SessionStart DATETIME NOT NULL,         -- July 1
    SessionEnd   DATETIME NOT NULL,         -- June 30
    OrgID        INT NOT NULL,
    Status       INT DEFAULT 1
);

CREATE TABLE AcademicCalendar (
    ACID        INT IDENTITY(1,1) PRIMARY KEY,
    SesID       VARCHAR(10) NOT NULL,
    HDates      DATE NOT NULL,
    Description VARCHAR(200) NOT NULL,
    OrgID       INT NOT NULL
);

CREATE TABLE GBL_PARAMTABLE (
    Code        VARCHAR(20) PRIMARY KEY,
    Nos         INT NOT NULL,
    Description VARCHAR(100)
);

-- Classes, sections, subjects, timetable ----------------------------------------------------

CREATE TABLE Classes (
    ClassID  INT PRIMARY KEY,
    Classes  VARCHAR(50) NOT NULL,
    DisOrder INT NOT NULL,
    Status   INT DEFAULT 1
);

CREATE TABLE Sections (
    SectionID INT PRIMARY KEY,
    ClassID   INT NOT NULL REFERENCES Classes (ClassID),
    Section   VARCHAR(20) NOT NULL,
    DisOrder  INT NOT NULL,
    Status    INT DEFAULT 1
);

CREATE VIEW vwClassSection AS
SELECT s.SectionID, s.ClassID, c.Classes, s.Section, c.Classes + ' - ' + s.Section AS CS,
       c.DisOrder * 100 + s.DisOrder AS DisOrder, s.Status
FROM Sections s JOIN Classes c ON c.ClassID = s.ClassID;

CREATE TABLE Subjects (
    SubjectID INT PRIMARY KEY,
    SubName   VARCHAR(50) NOT NULL,
    Status    INT DEFAULT 1
);

CREATE TABLE SubjectMapping (
    SubMapID  INT IDENTITY(1,1) PRIMARY KEY,
    SesID     VARCHAR(10) NOT NULL,
    ClassID   INT NOT NULL,
    SubjectID INT NOT NULL,
    Status    INT DEFAULT 1
);

CREATE VIEW vwSubjectMapping AS
SELECT m.SubMapID, m.SesID, m.ClassID, c.Classes, m.SubjectID, sb.SubName, m.Status
FROM SubjectMapping m
JOIN Classes c ON c.ClassID = m.ClassID
JOIN Subjects sb ON sb.SubjectID = m.SubjectID;

CREATE TABLE EmpTimeTable (
    QID       INT IDENTITY(1,1) PRIMARY KEY,
    SesID     VARCHAR(10) NOT NULL,
    EmpID     INT NOT NULL,
    Days      VARCHAR(3) NOT NULL,           -- 'Mon' .. 'Sat'
    Periods   INT NOT NULL,
    TimeSlot  VARCHAR(20) NOT NULL,
    ClassID   INT NOT NULL,
    SectionID INT NOT NULL,
    SubID     INT NOT NULL
);

CREATE VIEW vwEmpTimeTable AS
SELECT t.QID, t.Days, t.EmpID, e.EmpName, t.SubID, sb.SubName AS Subject,
       c.Classes + ' - ' + s.Section AS Classes, t.ClassID, t.SectionID, t.SesID, t.Periods, t.TimeSlot
FROM EmpTimeTable t
JOIN EmployeeDetails e ON e.EmpID = t.EmpID
JOIN Subjects sb ON sb.SubjectID = t.SubID
JOIN Classes c ON c.ClassID = t.ClassID
JOIN Sections s ON s.SectionID = t.SectionID;

CREATE TABLE ClassTeacher (
    CTID      INT IDENTITY(1,1) PRIMARY KEY,
    SesID     VARCHAR(10) NOT NULL,
    EmpID     INT NOT NULL,
    ClassID   INT NOT NULL,
    SectionID INT NOT NULL,
    Days      VARCHAR(3) NOT NULL,
    P1        VARCHAR(20) NOT NULL            -- the first period's time slot, when the register is called
);

CREATE VIEW vwClassTeacher AS
SELECT ct.CTID, ct.SesID, ct.EmpID, e.EmpName, ct.ClassID, ct.SectionID,
       c.Classes + ' - ' + s.Section AS Classes, ct.Days, ct.P1
FROM ClassTeacher ct
JOIN EmployeeDetails e ON e.EmpID = ct.EmpID
JOIN Classes c ON c.ClassID = ct.ClassID
JOIN Sections s ON s.SectionID = ct.SectionID;

-- Students and attendance ---------------------------------------------------------------------

CREATE TABLE Students (
    AdmID      INT PRIMARY KEY,
    AdmNo      VARCHAR(20) NOT NULL,
    sName      VARCHAR(100) NOT NULL,
    Gender     VARCHAR(10) NOT NULL,
    DOB        DATE NOT NULL,
    FName      VARCHAR(100) NOT NULL,
    MName      VARCHAR(100) NOT NULL,
    FMobile    VARCHAR(20) NOT NULL,          -- the parent's mobile the SMS go to
    MMobile    VARCHAR(20) NOT NULL,
    Email      VARCHAR(100) NOT NULL,
    Address    VARCHAR(200) NOT NULL,
    City       VARCHAR(50) NOT NULL,
    State      VARCHAR(50) NOT NULL,
    sPhoto     VARCHAR(200) NOT NULL,
    Medium     VARCHAR(20) NOT NULL,
    Category   VARCHAR(20) NOT NULL,
    BloodGroup VARCHAR(5) NOT NULL,
    Religion   VARCHAR(20) NOT NULL,
    AdmDate    DATE NOT NULL,
    OrgID      INT NOT NULL,
    Status     INT DEFAULT 1
);

-- A student's class, section and roll number in a session.
CREATE TABLE StudentSession (
    SSID        INT IDENTITY(1,1) PRIMARY KEY,
    AdmID       INT NOT NULL REFERENCES Students (AdmID),
    SesID       VARCHAR(10) NOT NULL,
    ClassID     INT NOT NULL,
    SectionID   INT NOT NULL,
    ClassRollNo INT NOT NULL,
    Status      INT DEFAULT 1
);

-- Column 3 is the class and column 4 the section (ClassStudentFragment reads them by position
-- and logs columns 1..25).
CREATE VIEW vwStudentDetails AS
SELECT st.AdmID, st.sName, c.Classes, s.Section, ss.ClassRollNo, ss.ClassID, ss.SectionID, ss.SesID,
       st.AdmNo, st.Gender, st.DOB, st.FName, st.MName, st.FMobile, st.MMobile, st.Email, st.Address,
       st.City, st.State, st.sPhoto, st.Medium, st.Category, st.BloodGroup, st.Religion, st.AdmDate,
       st.OrgID, ss.Status
FROM StudentSession ss
JOIN Students st ON st.AdmID = ss.AdmID
JOIN Classes c ON c.ClassID = ss.ClassID
JOIN Sections s ON s.SectionID = ss.SectionID;

-- AttendanceFragment writes the section id into ClassID and the view's ClassID into SectionID.
CREATE TABLE StudentAttendance (
    SAID        INT IDENTITY(1,1) PRIMARY KEY,
    SectionID   INT,
    DayAttID    VARCHAR(20),
    ClassID     INT NOT NULL,
    Dates       DATE NOT NULL,
    PeriodNo    INT,
    AdmID       INT NOT NULL,
    Medium      VARCHAR(20),
    AttStatus   VARCHAR(1) NOT NULL,          -- 'P' / 'A'
    Months      INT,
    AttDates    INT,
    CloseStatus INT,
    OrgID       INT,
    SesID       VARCHAR(10),
    EntryBy     VARCHAR(100),
    Status      INT DEFAULT 1,
    EntryDate   DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE EmpAttByMachine (
    EAID        INT IDENTITY(1,1) PRIMARY KEY,
    EmpID       INT NOT NULL,
    AttDT       DATETIME NOT NULL,            -- punch-in time
    mDate       DATE NOT NULL,
    Locations   VARCHAR(1000),
    OutTime     DATETIME,
    OutLocation VARCHAR(1000),
    ProcessBy   VARCHAR(20),
    AttStatus   VARCHAR(5)
);

-- Daily diary -----------------------------------------------------------------------------------

CREATE TABLE Chapters (
    ChID      INT PRIMARY KEY,
    ClassID   INT NOT NULL,
    SubjectID INT NOT NULL,
    Chapters  VARCHAR(100) NOT NULL,
    DisOrder  INT NOT NULL
);

CREATE TABLE TopicsPlanner (
    TPID      INT PRIMARY KEY,
    SesID     VARCHAR(10) NOT NULL,
    ClassID   INT NOT NULL,
    SubjectID INT NOT NULL,
    ChID      INT NOT NULL REFERENCES Chapters (ChID),
    Topics    VARCHAR(200) NOT NULL,
    ComHour   INT NOT NULL,                   -- expected number of days for the topic
    Status    INT DEFAULT 1
);

CREATE VIEW vwTopicsPlanner AS
SELECT t.TPID, t.SesID, t.ClassID, c.Classes, c.DisOrder, t.SubjectID, sb.SubName, t.ChID, ch.Chapters,
       t.Topics, t.ComHour, t.Status
FROM TopicsPlanner t
JOIN Classes c ON c.ClassID = t.ClassID
JOIN Subjects sb ON sb.SubjectID = t.SubjectID
JOIN Chapters ch ON ch.ChID = t.ChID;

CREATE TABLE DailyDairy (
    DDID            INT IDENTITY(1,1) PRIMARY KEY,
    DDate           DATE NOT NULL,
    ClassID         INT NOT NULL,
    SectionID       INT NOT NULL,
    SubjectID       INT NOT NULL,
    EmpID           INT NOT NULL,
    ChID            INT NOT NULL,
    TPID            INT NOT NULL,
    ContainCover    VARCHAR(4000),
    ProblemSolved   VARCHAR(4000),
    ProblemUnsolved VARCHAR(4000),
    MaterialUsed    VARCHAR(50),
    SesID           VARCHAR(10) NOT NULL,
    OrgID           INT,
    EntryBy         VARCHAR(100),
    EntryDate       DATETIME,
    UpdateDate      DATETIME,
    Status          INT DEFAULT 1,
    TPDonePer       VARCHAR(10),              -- e.g. '40%'
    ExceptedDays    INT,
    AttemptDays     INT
);

-- Leave -------------------------------------------------------------------------------------------

CREATE TABLE LeaveTypes (
    LID    INT PRIMARY KEY,
    Leaves VARCHAR(50) NOT NULL,
    Status INT DEFAULT 1
);

CREATE TABLE StaffWiseLeaves (
    SWLID     INT IDENTITY(1,1) PRIMARY KEY,
    EmpID     INT NOT NULL,
    LID       INT NOT NULL REFERENCES LeaveTypes (LID),
    SesID     VARCHAR(10) NOT NULL,
    TTLLeaves DECIMAL(5,1) NOT NULL,
    Taken     DECIMAL(5,1) NOT NULL,
    Remain    DECIMAL(5,1) NOT NULL,
    Status    INT DEFAULT 1
);

CREATE VIEW vwStaffWiseLeaves AS
SELECT w.SWLID, w.EmpID, w.LID, l.Leaves, w.SesID, w.TTLLeaves, w.Taken, w.Remain, w.Status
FROM StaffWiseLeaves w JOIN LeaveTypes l ON l.LID = w.LID;

CREATE TABLE StaffLeave (
    SLID        INT IDENTITY(1,1) PRIMARY KEY,
    EmpID       INT NOT NULL,
    LID         INT NOT NULL,
    LeaveType   VARCHAR(50) NOT NULL,
    ApplyType   VARCHAR(20) NOT NULL,         -- 'Full Day' / 'Half Day'
    LeaveDay    VARCHAR(20) NOT NULL,         -- 'Full Day' / '1st Half' / '2nd Half'
    Reason      VARCHAR(200),
    StartDate   DATE NOT NULL,
    EndDate     DATE NOT NULL,
    NoofDays    DECIMAL(5,1) NOT NULL,
    SesID       VARCHAR(10) NOT NULL,
    ApplyDate   DATE DEFAULT CURRENT_DATE,
    ApStatus    VARCHAR(1) DEFAULT 'P' NOT NULL  -- 'P' pending, 'A' approved, 'R' rejected
);

-- Messages, homework, requirements, tasks -------------------------------------------------------

CREATE TABLE Android_Message (
    MsgID     INT IDENTITY(1,1) PRIMARY KEY,
    SectionID INT NOT NULL,
    MsgDate   DATE NOT NULL,
    EmpID     INT NOT NULL,
    AdmID     INT NOT NULL,
    MsgText   VARCHAR(4000) NOT NULL,
    SesID     VARCHAR(10) NOT NULL,
    EntryBy   VARCHAR(100),
    OrgID     INT,
    Status    INT DEFAULT 1,
    EntryDate DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE VIEW vwAndroid_Message AS
SELECT m.MsgID, m.SectionID, m.MsgDate, m.EmpID, e.EmpName, m.AdmID, st.sName, st.sPhoto, m.MsgText,
       m.SesID, c.Classes, s.Section, m.OrgID, m.Status
FROM Android_Message m
JOIN EmployeeDetails e ON e.EmpID = m.EmpID
JOIN Students st ON st.AdmID = m.AdmID
JOIN Sections s ON s.SectionID = m.SectionID
JOIN Classes c ON c.ClassID = s.ClassID;

-- SubMapID holds the subject id (the app writes the timetable's SubID there).
CREATE TABLE HomeWorks (
    HWID        INT IDENTITY(1,1) PRIMARY KEY,
    ClassID     INT NOT NULL,
    SectionID   INT NOT NULL,
    SubMapID    INT NOT NULL,
    EmpID       INT NOT NULL,
    HWDate      DATE NOT NULL,
    Description VARCHAR(4000),
    HWImage     VARCHAR(300),                 -- e.g. '~/HomeWorkImages/x.jpg' or ''
    SesID       VARCHAR(10) NOT NULL,
    OrgID       INT,
    EntryBy     VARCHAR(100),
    EntryDate   DATETIME DEFAULT CURRENT_TIMESTAMP,
    Status      INT DEFAULT 1
);

CREATE VIEW vwHomeWorks AS
SELECT h.HWID AS HwID, h.ClassID, h.SectionID, ISNULL(c.Classes + ' - ' + s.Section, '') AS Sections,
       h.SubMapID, ISNULL(sb.SubName, '') AS SubName, h.Description, h.HWDate, h.EmpID, h.SesID,
       h.HWImage, h.OrgID
FROM HomeWorks h
LEFT JOIN Classes c ON c.ClassID = h.ClassID
LEFT JOIN Sections s ON s.SectionID = h.SectionID
LEFT JOIN Subjects sb ON sb.SubjectID = h.SubMapID;

CREATE TABLE Requirements (
    RQID           INT IDENTITY(1,1) PRIMARY KEY,
    EmpID          INT NOT NULL,
    Description    VARCHAR(4000) NOT NULL,   -- what the teacher asks for
    ReqDescription VARCHAR(4000),            -- the office's remark
    SesID          VARCHAR(10) NOT NULL,
    OrgID          INT,
    EntryBy        VARCHAR(100),
    RQDate         DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,
    RStatus        VARCHAR(20) DEFAULT 'Pending' NOT NULL   -- 'Pending' / 'Fulfill' / 'Rejected'
);

CREATE VIEW vwRequirements AS
SELECT r.RQID, r.EmpID, e.EmpName, r.Description, r.ReqDescription, r.SesID, r.OrgID, r.RQDate, r.RStatus
FROM Requirements r JOIN EmployeeDetails e ON e.EmpID = r.EmpID;

CREATE TABLE ToDoTask (
    TDTID      INT IDENTITY(1,1) PRIMARY KEY,
    EmpID      INT NOT NULL,
    AssignBy   INT NOT NULL,
    SDate      DATE NOT NULL,
    EDate      DATE NOT NULL,
    WorkType   VARCHAR(50) NOT NULL,
    Priority   VARCHAR(20) NOT NULL,
    Task       VARCHAR(4000) NOT NULL,
    TaskDoc    VARCHAR(300),
    TaskDone   INT DEFAULT 0 NOT NULL,        -- percentage done
    TaskStatus VARCHAR(20) DEFAULT 'Not Started' NOT NULL,
    UpdateDate DATETIME,
    Status     INT DEFAULT 1
);

CREATE VIEW vwToDoTask AS
SELECT t.TDTID, t.EmpID, t.SDate, t.EDate, t.WorkType, t.Priority, t.Task, a.EmpName AS Assign,
       t.TaskDoc, t.TaskDone, t.TaskStatus, t.UpdateDate, t.Status
FROM ToDoTask t JOIN EmployeeDetails a ON a.EmpID = t.AssignBy;
