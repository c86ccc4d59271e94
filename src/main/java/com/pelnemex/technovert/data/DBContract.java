/*
 * Lists the storage operations on activities and their time records, which DBHelper provides over
 * SQLite; from and to are time bounds.
 */
package com.pelnemex.technovert.data;

import java.util.List;

public interface DBContract {
    List<Act> getActs();
    void addAct(Act act);
    void updateAct(Act act);
    void deleteAct(Act act);
    List<Record> getRecords(long from, long to);
    List<Record> getActRecords(int id, long from, long to);
    void addRecord(Record record);
    void updateRecord(Record record);
    void deleteRecord(Record record);
}
