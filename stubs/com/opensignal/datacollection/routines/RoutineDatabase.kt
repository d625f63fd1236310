// Stand-in for a data-collection library that can't be had: only the column names of its
// routine table, which TextHelper writes into SQL.
package com.opensignal.datacollection.routines

class RoutineDatabase {
    enum class Field { ID, NAME, LAST_RUN }
}
