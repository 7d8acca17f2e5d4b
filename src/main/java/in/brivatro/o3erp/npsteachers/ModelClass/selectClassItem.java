/*
 * Mutable holder for a single name. The no-argument constructor leaves name null until setName is
 * called, so getName may return null.
 */
package in.brivatro.o3erp.npsteachers.ModelClass;

public class selectClassItem {

    private String name;

    public selectClassItem() {}

    public selectClassItem(String name) {

        this.name = name;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }
}
