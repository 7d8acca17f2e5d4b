-- Stand-in seed for the school's SQL Server database: one school, one teacher account, one class
-- with two sections. SqlServerStandIn replaces the tokens before running it:
--   ${SES} / ${PREV_SES}            current / previous session id, e.g. '2026-27' / '2025-26'
--   ${SES_START} ${SES_END}         July 1 and June 30 of the current session
--   ${PREV_START} ${PREV_END}       the same for the previous session
--   ${HOLIDAY}                      a day in the current session that is not today
-- Other dates are relative to CURRENT_DATE. Nothing is dated today in StudentAttendance,
-- HomeWorks or EmpAttByMachine.

-- The subscription (DOE) has passed: the app's expiry check stays in force.
INSERT INTO AcademicOrganizationDetails (OrgID, OrgName, Email, WebSite, Phone, Cell, Address, City, State, DOE, Status)
VALUES (1, 'Green Valley Public School', 'office@erp-school.example', 'http://erp-school.example',
        '0771-2400100', '9812000100', '12 Station Road', 'Raipur', 'Chhattisgarh', '2025-03-31 23:59:59', 1);

INSERT INTO AcademicSession (SesID, SessionYear, SessionStart, SessionEnd, OrgID, Status) VALUES
 ('${PREV_SES}', '${PREV_SES}', '${PREV_START}', '${PREV_END}', 1, 0),
 ('${SES}',      '${SES}',      '${SES_START}',  '${SES_END}',  1, 1);

INSERT INTO EmployeeDetails (EmpID, OrgID, EmpName, Designation, Email, Mobile, RegDate, EmpPhoto, Status) VALUES
 (1,  1, 'Kavita Rao',   'Principal', 'principal@erp-school.example',    '9812000001', '2015-04-01 09:00:00', '~/EmpImages/1.jpg',  1),
 (12, 1, 'Rakesh Verma', 'Teacher',   'rakesh.verma@erp-school.example', '9812000012', '2019-06-15 09:30:00', '~/EmpImages/12.jpg', 1);

-- The teacher's account (UserID = the employee's Email).
INSERT INTO AcademicUserDetails (UserID, OrgID, UserName, UserType, AndroidPass, Status, UPhoto)
VALUES ('rakesh.verma@erp-school.example', 1, 'Mr. Rakesh Verma', 'E', 'Teach@123', 1, '~/EmpImages/12.jpg');

INSERT INTO AcademicCalendar (SesID, HDates, Description, OrgID)
VALUES ('${SES}', '${HOLIDAY}', 'Founders Day', 1);

INSERT INTO GBL_PARAMTABLE (Code, Nos, Description) VALUES ('ATT', 42, 'Next daily attendance number');

-- Class VII with sections A and B; subjects ---------------------------------------------------

INSERT INTO Classes (ClassID, Classes, DisOrder, Status) VALUES (7, 'VII', 7, 1);
INSERT INTO Sections (SectionID, ClassID, Section, DisOrder, Status) VALUES
 (21, 7, 'A', 1, 1),
 (22, 7, 'B', 2, 1);

INSERT INTO Subjects (SubjectID, SubName, Status) VALUES
 (1, 'Mathematics', 1),
 (2, 'Science', 1),
 (3, 'English', 1);

INSERT INTO SubjectMapping (SesID, ClassID, SubjectID, Status) VALUES
 ('${SES}', 7, 1, 1),
 ('${SES}', 7, 2, 1),
 ('${SES}', 7, 3, 1);

-- Timetable of the teacher (EmpID 12), three periods on every day Mon..Sat.
INSERT INTO EmpTimeTable (SesID, EmpID, Days, Periods, TimeSlot, ClassID, SectionID, SubID) VALUES
 ('${SES}', 12, 'Mon', 1, '08:00 - 08:40', 7, 21, 1),
 ('${SES}', 12, 'Mon', 3, '09:20 - 10:00', 7, 22, 1),
 ('${SES}', 12, 'Mon', 5, '10:50 - 11:30', 7, 21, 2),
 ('${SES}', 12, 'Tue', 1, '08:00 - 08:40', 7, 21, 1),
 ('${SES}', 12, 'Tue', 2, '08:40 - 09:20', 7, 22, 2),
 ('${SES}', 12, 'Tue', 4, '10:00 - 10:40', 7, 22, 1),
 ('${SES}', 12, 'Wed', 1, '08:00 - 08:40', 7, 21, 1),
 ('${SES}', 12, 'Wed', 3, '09:20 - 10:00', 7, 22, 1),
 ('${SES}', 12, 'Wed', 5, '10:50 - 11:30', 7, 21, 2),
 ('${SES}', 12, 'Thu', 1, '08:00 - 08:40', 7, 21, 1),
 ('${SES}', 12, 'Thu', 2, '08:40 - 09:20', 7, 22, 2),
 ('${SES}', 12, 'Thu', 4, '10:00 - 10:40', 7, 22, 1),
 ('${SES}', 12, 'Fri', 1, '08:00 - 08:40', 7, 21, 1),
 ('${SES}', 12, 'Fri', 3, '09:20 - 10:00', 7, 22, 1),
 ('${SES}', 12, 'Fri', 5, '10:50 - 11:30', 7, 21, 2),
 ('${SES}', 12, 'Sat', 1, '08:00 - 08:40', 7, 21, 1),
 ('${SES}', 12, 'Sat', 2, '08:40 - 09:20', 7, 22, 2),
 ('${SES}', 12, 'Sat', 4, '10:00 - 10:40', 7, 22, 1);

-- The teacher is class teacher of VII - A on every day Mon..Sat.
INSERT INTO ClassTeacher (SesID, EmpID, ClassID, SectionID, Days, P1) VALUES
 ('${SES}', 12, 7, 21, 'Mon', '08:00 - 08:40'),
 ('${SES}', 12, 7, 21, 'Tue', '08:00 - 08:40'),
 ('${SES}', 12, 7, 21, 'Wed', '08:00 - 08:40'),
 ('${SES}', 12, 7, 21, 'Thu', '08:00 - 08:40'),
 ('${SES}', 12, 7, 21, 'Fri', '08:00 - 08:40'),
 ('${SES}', 12, 7, 21, 'Sat', '08:00 - 08:40');

-- Students ----------------------------------------------------------------------------------------

INSERT INTO Students (AdmID, AdmNo, sName, Gender, DOB, FName, MName, FMobile, MMobile, Email, Address, City, State,
                      sPhoto, Medium, Category, BloodGroup, Religion, AdmDate, OrgID, Status) VALUES
 (1001, 'GV/2019/1001', 'Aarav Gupta',  'Male',   '2013-04-12', 'Sunil Gupta',  'Meena Gupta',  '9900001001', '9900002001', 'gupta.family@mail.example', '4 Civil Lines',   'Raipur', 'Chhattisgarh', '~/AdmImg/1001.jpg', 'English', 'General', 'B+', 'Hindu',     '2019-04-01', 1, 1),
 (1002, 'GV/2019/1002', 'Diya Mehta',   'Female', '2013-08-30', 'Rajiv Mehta',  'Pooja Mehta',  '9900001002', '9900002002', 'mehta.family@mail.example', '17 Shanti Nagar', 'Raipur', 'Chhattisgarh', '~/AdmImg/1002.jpg', 'English', 'General', 'O+', 'Jain',      '2019-04-01', 1, 1),
 (1003, 'GV/2019/1003', 'Kabir Singh',  'Male',   '2013-01-05', 'Harpreet Singh','Simran Kaur', '9900001003', '9900002003', 'singh.family@mail.example', '9 Tagore Nagar',  'Raipur', 'Chhattisgarh', '~/AdmImg/1003.jpg', 'English', 'General', 'A+', 'Sikh',      '2019-04-02', 1, 1),
 (1004, 'GV/2019/1004', 'Ananya Iyer',  'Female', '2013-11-21', 'Ramesh Iyer',  'Lakshmi Iyer', '9900001004', '9900002004', 'iyer.family@mail.example',  '22 Pandri',       'Raipur', 'Chhattisgarh', '~/AdmImg/1004.jpg', 'English', 'General', 'AB+','Hindu',     '2019-04-02', 1, 1),
 (1005, 'GV/2019/1005', 'Rohan Das',    'Male',   '2013-06-17', 'Amit Das',     'Rina Das',     '9900001005', '9900002005', 'das.family@mail.example',   '3 Telibandha',    'Raipur', 'Chhattisgarh', '~/AdmImg/1005.jpg', 'English', 'OBC',     'B-', 'Hindu',     '2019-04-03', 1, 1),
 (1006, 'GV/2019/1006', 'Sara Khan',    'Female', '2013-03-09', 'Imran Khan',   'Nazia Khan',   '9900001006', '9900002006', 'khan.family@mail.example',  '56 Mowa',         'Raipur', 'Chhattisgarh', '~/AdmImg/1006.jpg', 'English', 'General', 'O-', 'Muslim',    '2019-04-03', 1, 1);

INSERT INTO StudentSession (AdmID, SesID, ClassID, SectionID, ClassRollNo, Status) VALUES
 (1001, '${SES}', 7, 21, 1, 1),
 (1002, '${SES}', 7, 21, 2, 1),
 (1003, '${SES}', 7, 21, 3, 1),
 (1004, '${SES}', 7, 22, 1, 1),
 (1005, '${SES}', 7, 22, 2, 1),
 (1006, '${SES}', 7, 22, 3, 1);

-- Punches: the last three days that fall in this month, and days 1..3 of this month a year ago
-- (the app's list asks Month(mDate) = Month(GetDate())).
INSERT INTO EmpAttByMachine (EmpID, AttDT, mDate, Locations, OutTime, OutLocation, ProcessBy, AttStatus)
SELECT 12, DATEADD(MINUTE, 475, CAST(d AS DATETIME)), d, 'School campus',
       DATEADD(MINUTE, 875, CAST(d AS DATETIME)), 'School campus', 'Machine', 'P'
FROM (VALUES (DATEADD(DAY, -1, CURRENT_DATE)), (DATEADD(DAY, -2, CURRENT_DATE)), (DATEADD(DAY, -3, CURRENT_DATE))) AS x(d)
WHERE MONTH(d) = MONTH(CURRENT_DATE);

INSERT INTO EmpAttByMachine (EmpID, AttDT, mDate, Locations, OutTime, OutLocation, ProcessBy, AttStatus)
SELECT 12, DATEADD(MINUTE, 475, CAST(d AS DATETIME)), d, 'School campus',
       DATEADD(MINUTE, 875, CAST(d AS DATETIME)), 'School campus', 'Machine', 'P'
FROM (SELECT DATEADD(DAY, k, DATEADD(YEAR, -1, DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE))) AS d
      FROM (VALUES (0), (1), (2)) AS x(k)) AS y;

-- Daily diary: chapters and topics ----------------------------------------------------------------

INSERT INTO Chapters (ChID, ClassID, SubjectID, Chapters, DisOrder) VALUES
 (11, 7, 1, 'Integers', 1),
 (12, 7, 1, 'Fractions and Decimals', 2),
 (21, 7, 2, 'Nutrition in Plants', 1),
 (22, 7, 2, 'Heat', 2),
 (31, 7, 3, 'Three Questions', 1);

INSERT INTO TopicsPlanner (TPID, SesID, ClassID, SubjectID, ChID, Topics, ComHour, Status) VALUES
 (101, '${SES}', 7, 1, 11, 'Addition of integers', 2, 1),
 (102, '${SES}', 7, 1, 11, 'Subtraction of integers', 2, 1),
 (103, '${SES}', 7, 1, 12, 'Multiplication of fractions', 3, 1),
 (201, '${SES}', 7, 2, 21, 'Photosynthesis', 2, 1),
 (202, '${SES}', 7, 2, 22, 'Conduction and convection', 3, 1),
 (301, '${SES}', 7, 3, 31, 'Reading and comprehension', 2, 1);

-- One earlier diary entry: topic 101 has been attempted once.
INSERT INTO DailyDairy (DDate, ClassID, SectionID, SubjectID, EmpID, ChID, TPID, ContainCover, ProblemSolved,
                        ProblemUnsolved, MaterialUsed, SesID, OrgID, EntryBy, EntryDate, UpdateDate, Status,
                        TPDonePer, ExceptedDays, AttemptDays)
VALUES (DATEADD(DAY, -7, CURRENT_DATE), 7, 21, 1, 12, 11, 101, 'Number line and adding integers', 'Sums 1-10',
        'None', 'Notes', '${SES}', 1, '12', DATEADD(DAY, -7, CURRENT_TIMESTAMP), DATEADD(DAY, -7, CURRENT_TIMESTAMP), 1,
        '50%', 2, 1);

-- Leave ----------------------------------------------------------------------------------------------

INSERT INTO LeaveTypes (LID, Leaves, Status) VALUES
 (1, 'Casual Leave', 1),
 (2, 'Medical Leave', 1),
 (3, 'Earned Leave', 1);

INSERT INTO StaffWiseLeaves (EmpID, LID, SesID, TTLLeaves, Taken, Remain, Status) VALUES
 (12, 1, '${SES}', 13, 1, 12, 1),
 (12, 2, '${SES}', 10, 0, 10, 1),
 (12, 3, '${SES}', 15, 2, 13, 1);

-- Earlier applications, in the previous session.
INSERT INTO StaffLeave (EmpID, LID, LeaveType, ApplyType, LeaveDay, Reason, StartDate, EndDate, NoofDays, SesID, ApplyDate, ApStatus) VALUES
 (12, 1, 'Casual Leave', 'Full Day', 'Full Day', 'General', DATEADD(DAY, 40, CAST('${PREV_START}' AS DATE)), DATEADD(DAY, 40, CAST('${PREV_START}' AS DATE)), 1, '${PREV_SES}', DATEADD(DAY, 35, CAST('${PREV_START}' AS DATE)), 'A'),
 (12, 3, 'Earned Leave', 'Full Day', 'Full Day', 'General', DATEADD(DAY, 90, CAST('${PREV_START}' AS DATE)), DATEADD(DAY, 91, CAST('${PREV_START}' AS DATE)), 2, '${PREV_SES}', DATEADD(DAY, 80, CAST('${PREV_START}' AS DATE)), 'R');

-- Messages to students (sent earlier) ---------------------------------------------------------------

INSERT INTO Android_Message (SectionID, MsgDate, EmpID, AdmID, MsgText, SesID, EntryBy, OrgID, Status) VALUES
 (21, DATEADD(DAY, -3, CURRENT_DATE), 12, 1001, 'Aarav did very well in the class test.', '${SES}', '12', 1, 1),
 (22, DATEADD(DAY, -1, CURRENT_DATE), 12, 1004, 'Please bring your geometry box tomorrow.', '${SES}', '12', 1, 1),
 (22, DATEADD(DAY, -1, CURRENT_DATE), 12, 1005, 'Please bring your geometry box tomorrow.', '${SES}', '12', 1, 1);

-- Homework given yesterday (none today).
INSERT INTO HomeWorks (ClassID, SectionID, SubMapID, EmpID, HWDate, Description, HWImage, SesID, OrgID, EntryBy) VALUES
 (7, 21, 1, 12, DATEADD(DAY, -1, CURRENT_DATE), 'Exercise 1.2, questions 1 to 5', '', '${SES}', 1, '12');

-- Requirements, one in each status.
INSERT INTO Requirements (EmpID, Description, ReqDescription, SesID, OrgID, EntryBy, RQDate, RStatus) VALUES
 (12, 'Two boxes of whiteboard markers', '', '${SES}', 1, '12', DATEADD(DAY, -2, CURRENT_TIMESTAMP), 'Pending'),
 (12, 'Geometry set for classroom demonstration', 'Issued from the store', '${SES}', 1, '12', DATEADD(DAY, -10, CURRENT_TIMESTAMP), 'Fulfill'),
 (12, 'A projector for VII - B', 'Not in this year''s budget', '${SES}', 1, '12', DATEADD(DAY, -20, CURRENT_TIMESTAMP), 'Rejected');

-- To-do tasks given by the principal (TDTID 1, 2, 3).
INSERT INTO ToDoTask (EmpID, AssignBy, SDate, EDate, WorkType, Priority, Task, TaskDoc, TaskDone, TaskStatus, Status) VALUES
 (12, 1, DATEADD(DAY, -5, CURRENT_DATE), DATEADD(DAY, 5, CURRENT_DATE),  'Academic',       'High',   'Prepare the unit test paper for VII Mathematics', NULL, 30, 'Work Started', 1),
 (12, 1, DATEADD(DAY, -2, CURRENT_DATE), DATEADD(DAY, 10, CURRENT_DATE), 'Administrative', 'Medium', 'Update the Science lab stock register', NULL, 0, 'Not Started', 1),
 (12, 1, DATEADD(DAY, -9, CURRENT_DATE), DATEADD(DAY, 1, CURRENT_DATE),  'Academic',       'Low',    'Submit the term syllabus plan', '~/TaskDocs/syllabus-plan.jpg', 80, 'Almost Done', 1);
