package in.brivatro.o3erp.npsteachers.AdaptersAndView;

/**
 * The type of AssignHomework's m_adapter field, which nothing assigns or calls.
 */
public class HomeworkItemAdapter {
}
