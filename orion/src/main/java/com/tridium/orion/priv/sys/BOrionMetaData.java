/*
 * Holds a flat snapshot of database and driver capabilities as framework properties: boolean
 * flags, int limits and codes, and String terms and lists, named after the methods of
 * java.sql.DatabaseMetaData. Each value is a static Property built by newProperty with flags 0 and
 * null facets, paired with a getter and setter that only read or write that slot through the
 * inherited typed accessors. No method here queries a database or derives one value from another,
 * so whatever fills the object must call the setters. Until then every flag reads false, every
 * number 0 and every string empty.
 */
package com.tridium.orion.priv.sys;

import com.tridium.orion.BOrionObject;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class represents properties of the JDBC driver and its associated database<br>
 * by recreating many of the attributes of the generic JDBC assistance class<br>
 * (DatabaseMetaData).<br>
 *
 */
public class BOrionMetaData extends BOrionObject
{  /*
   ------------------------------------------------------------
    Property type="boolean", default="false"
   ------------------------------------------------------------
    */
    public static final Property allProceduresAreCallable = newProperty(0, false, null);
    /**
     * Reads through the inherited boolean accessor; until the setter below runs, this returns the
     * declared default false, the same starting value every boolean here has.
     */
    public boolean getAllProceduresAreCallable() { return getBoolean(allProceduresAreCallable  ); }
    /**
     * Stores x with a null third argument, the pattern every setter here follows; nothing compares
     * the value with a live database or with the other flags.
     */
    public void setAllProceduresAreCallable(boolean x) { setBoolean(allProceduresAreCallable, x, null);}

    /**
     * Arguments are flags, default and facets: 0 sets no flag bits and null adds no facets, as for
     * every property in the class. The boolean default false lines up with the getBoolean and
     * setBoolean pair below; a new property needs its default literal, its accessors and its Java
     * return type all of one kind.
     */
    public static final Property allTablesAreSelectable = newProperty(0, false, null);
    public boolean getAllTablesAreSelectable() { return getBoolean (allTablesAreSelectable  ); }
    /**
     * Like its neighbours, this writes only this object's slot and performs no check of table
     * permissions.
     */
    public void setAllTablesAreSelectable(boolean x) { setBoolean (allTablesAreSelectable, x, null);}

    public static final Property dataDefinitionCausesTransactionCommit = newProperty(0, false, null);
    /**
     * This flag and the next are stored independently, so both can read true at once; in JDBC
     * terms they describe different outcomes for a data-definition statement inside a transaction,
     * and a reader should not assume here that they exclude each other.
     */
    public boolean getDataDefinitionCausesTransactionCommit() { return getBoolean (dataDefinitionCausesTransactionCommit  ); }
    public void setDataDefinitionCausesTransactionCommit(boolean x) { setBoolean (dataDefinitionCausesTransactionCommit, x, null);}

    public static final Property dataDefinitionIgnoredInTransactions= newProperty(0, false, null);
    public boolean getDataDefinitionIgnoredInTransactions() { return getBoolean (dataDefinitionIgnoredInTransactions  ); }
    public void setDataDefinitionIgnoredInTransactions(boolean x) { setBoolean (dataDefinitionIgnoredInTransactions, x, null);}

    public static final Property doesMaxRowSizeIncludeBlobs = newProperty(0, false, null);
    /**
     * Only records a fact about maxRowSize; nothing here adds blob sizes to that limit or
     * subtracts them from it when this flag changes.
     */
    public boolean getDoesMaxRowSizeIncludeBlobs() { return getBoolean (doesMaxRowSizeIncludeBlobs  ); }
    public void setDoesMaxRowSizeIncludeBlobs(boolean x) { setBoolean (doesMaxRowSizeIncludeBlobs, x, null);}

    public static final Property catalogSeparator = newProperty(0, "", null);
    /**
     * String properties default to the empty string, so when this is unset, a caller joining
     * catalog and table with this separator runs them together: "cat" + "" + "tbl" gives "cattbl".
     */
    public String getCatalogSeparator() { return getString(catalogSeparator  ); }
    public void setCatalogSeparator(String x) { setString(catalogSeparator, x, null);}

    public static final Property catalogTerm = newProperty(0, "", null);
    /**
     * Holds the display word for a catalog as one free-form string; an unset object gives "", so
     * any label built from it is blank.
     */
    public String getCatalogTerm() { return getString (catalogTerm  ); }
    public void setCatalogTerm(String x) { setString (catalogTerm, x, null);}

    public static final Property databaseMajorVersion = newProperty(0, 0, null);
    /**
     * Major and minor parts live in separate int slots, and nothing here combines them; version
     * 10.4 needs setDatabaseMajorVersion(10) and setDatabaseMinorVersion(4), and an unset object
     * reads as 0 and 0.
     */
    public int getDatabaseMajorVersion() { return getInt (databaseMajorVersion  ); }
    public void setDatabaseMajorVersion(int x) { setInt (databaseMajorVersion, x, null);}

    public static final Property databaseMinorVersion = newProperty(0, 0, null);
    public int getDatabaseMinorVersion() { return getInt (databaseMinorVersion  ); }
    public void setDatabaseMinorVersion(int x) { setInt (databaseMinorVersion, x, null);}

    public static final Property databaseProductName = newProperty(0, "", null);
    public String getDatabaseProductName() { return getString (databaseProductName  ); }
    /**
     * Product name as plain text; its default is "" rather than null.
     */
    public void setDatabaseProductName(String x) { setString (databaseProductName, x, null);}

    public static final Property databaseProductVersion = newProperty(0, "", null);
    /**
     * Free-form text kept apart from the two int version slots; they are set by separate calls, so
     * they can disagree, for example "10.4" here while the ints still read 0.
     */
    public String getDatabaseProductVersion() { return getString (databaseProductVersion  ); }
    public void setDatabaseProductVersion(String x) { setString (databaseProductVersion, x, null);}

    public static final Property defaultTransactionIsolation = newProperty(0, 0, null);
    /**
     * The int is returned as stored. Under the JDBC constants in java.sql.Connection, the default
     * 0 equals TRANSACTION_NONE, so an unset object reads as offering no transaction isolation.
     */
    public int getDefaultTransactionIsolation() { return getInt (defaultTransactionIsolation  ); }
    /**
     * Accepts any int, including values outside the Connection.TRANSACTION_* set; no range check
     * is made.
     */
    public void setDefaultTransactionIsolation(int x) { setInt (defaultTransactionIsolation, x, null);}

    public static final Property driverMajorVersion = newProperty(0, 0, null);
    /**
     * Driver versions use the same split major/minor scheme as the database version above; each
     * part defaults to 0 and is set independently.
     */
    public int getDriverMajorVersion() { return getInt (driverMajorVersion  ); }
    public void setDriverMajorVersion(int x) { setInt (driverMajorVersion, x, null);}

    public static final Property driverMinorVersion = newProperty(0, 0, null);
    public int getDriverMinorVersion() { return getInt (driverMinorVersion  ); }
    public void setDriverMinorVersion(int x) { setInt (driverMinorVersion, x, null);}

    public static final Property driverName = newProperty(0, "", null);
    /**
     * Driver name as text, separate from the product name above; either may be set without the
     * other.
     */
    public String getDriverName() { return getString (driverName  ); }
    public void setDriverName(String x) { setString (driverName, x, null);}

    public static final Property driverVersion = newProperty(0, "", null);
    /**
     * The driver's version as text, independent of the driverMajorVersion and driverMinorVersion
     * ints.
     */
    public String getDriverVersion() { return getString (driverVersion  ); }
    public void setDriverVersion(String x) { setString (driverVersion, x, null);}

    public static final Property extraNameCharacters = newProperty(0, "", null);
    /**
     * Under JDBC these are the characters, beyond letters, digits and underscore, allowed in
     * unquoted names, kept as one string; the empty default means no extra characters are listed.
     */
    public String getExtraNameCharacters() { return getString (extraNameCharacters  ); }
    public void setExtraNameCharacters(String x) { setString (extraNameCharacters, x, null);}

    public static final Property identifierQuoteString = newProperty(0, "", null);
    /**
     * JDBC reports a single space when quoting is unsupported, but the default here is the empty
     * string; code that builds quote + name + quote from an unset object gets the bare name, so
     * orders stays orders.
     */
    public String getIdentifierQuoteString() { return getString (identifierQuoteString  ); }
    public void setIdentifierQuoteString(String x) { setString (identifierQuoteString, x, null);}

    public static final Property jDBCMajorVersion = newProperty(0, 0, null);
    /**
     * The JDBC API version is split into two ints set by separate calls; for example, 4.2 is
     * stored as 4 and 2.
     */
    public int getJDBCMajorVersion() { return getInt (jDBCMajorVersion  ); }
    public void setJDBCMajorVersion(int x) { setInt (jDBCMajorVersion, x, null);}

    public static final Property jDBCMinorVersion = newProperty(0, 0, null);
    public int getJDBCMinorVersion() { return getInt (jDBCMinorVersion  ); }
    public void setJDBCMinorVersion(int x) { setInt (jDBCMinorVersion, x, null);}

    public static final Property maxBinaryLiteralLength = newProperty(0, 0, null);
    /**
     * In JDBC a 0 from a max* value means no limit or unknown, so the default 0 on this and every
     * other max* limit below reads as unlimited rather than as zero bytes.
     */
    public int getMaxBinaryLiteralLength() { return getInt (maxBinaryLiteralLength  ); }
    public void setMaxBinaryLiteralLength(int x) { setInt (maxBinaryLiteralLength, x, null);}

    public static final Property maxCatalogNameLength = newProperty(0, 0, null);
    /**
     * Catalog-name length limit; it is 0 by default, so under the JDBC convention no limit is
     * known.
     */
    public int getMaxCatalogNameLength() { return getInt (maxCatalogNameLength  ); }
    public void setMaxCatalogNameLength(int x) { setInt (maxCatalogNameLength, x, null);}

    public static final Property maxCharLiteralLength = newProperty(0, 0, null);
    public int getMaxCharLiteralLength() { return getInt (maxCharLiteralLength  ); }
    public void setMaxCharLiteralLength(int x) { setInt (maxCharLiteralLength, x, null);}

    public static final Property maxColumnNameLength = newProperty(0, 0, null);
    /**
     * A caller testing name.length() <= getMaxColumnNameLength() against the default 0 would
     * reject a name such as id, length 2, unless it first treats 0 as no limit.
     */
    public int getMaxColumnNameLength() { return getInt (maxColumnNameLength  ); }
    public void setMaxColumnNameLength(int x) { setInt (maxColumnNameLength, x, null);}

    public static final Property maxColumnsInGroupBy = newProperty(0, 0, null);
    public int getMaxColumnsInGroupBy() { return getInt (maxColumnsInGroupBy  ); }
    public void setMaxColumnsInGroupBy(int x) { setInt (maxColumnsInGroupBy, x, null);}

    public static final Property maxColumnsInIndex = newProperty(0, 0, null);
    /**
     * The index limits, columns per index here and total index length below, are separate ints
     * with no link between them.
     */
    public int getMaxColumnsInIndex() { return getInt (maxColumnsInIndex  ); }
    public void setMaxColumnsInIndex(int x) { setInt (maxColumnsInIndex, x, null);}

    public static final Property maxColumnsInOrderBy = newProperty(0, 0, null);
    public int getMaxColumnsInOrderBy() { return getInt (maxColumnsInOrderBy  ); }
    public void setMaxColumnsInOrderBy(int x) { setInt (maxColumnsInOrderBy, x, null);}

    public static final Property maxColumnsInSelect = newProperty(0, 0, null);
    /**
     * Columns-in-select limit; like the other limits, it is a plain stored int, and this class
     * checks no query against it.
     */
    public int getMaxColumnsInSelect() { return getInt (maxColumnsInSelect  ); }
    public void setMaxColumnsInSelect(int x) { setInt (maxColumnsInSelect, x, null);}

    public static final Property maxColumnsInTable = newProperty(0, 0, null);
    public int getMaxColumnsInTable() { return getInt (maxColumnsInTable  ); }
    public void setMaxColumnsInTable(int x) { setInt (maxColumnsInTable, x, null);}

    public static final Property maxConnections = newProperty(0, 0, null);
    /**
     * Connection limit as stored; the default 0 stands for no known limit under the JDBC
     * convention, not for zero allowed connections.
     */
    public int getMaxConnections() { return getInt (maxConnections  ); }
    public void setMaxConnections(int x) { setInt (maxConnections, x, null);}

    public static final Property maxCursorNameLength = newProperty(0, 0, null);
    /**
     * Cursor-name length limit, read straight from its slot; this class keeps no copy of its own.
     */
    public int getMaxCursorNameLength() { return getInt (maxCursorNameLength  ); }
    public void setMaxCursorNameLength(int x) { setInt (maxCursorNameLength, x, null);}

    public static final Property maxIndexLength = newProperty(0, 0, null);
    public int getMaxIndexLength() { return getInt (maxIndexLength  ); }
    public void setMaxIndexLength(int x) { setInt (maxIndexLength, x, null);}

    public static final Property maxProcedureNameLength = newProperty(0, 0, null);
    public int getMaxProcedureNameLength() { return getInt (maxProcedureNameLength  ); }
    public void setMaxProcedureNameLength(int x) { setInt (maxProcedureNameLength, x, null);}

    public static final Property maxRowSize = newProperty(0, 0, null);
    /**
     * Row-size limit whose meaning for blob columns depends on doesMaxRowSizeIncludeBlobs; the two
     * are set separately, and nothing keeps them in step.
     */
    public int getMaxRowSize() { return getInt (maxRowSize  ); }
    public void setMaxRowSize(int x) { setInt (maxRowSize, x, null);}

    public static final Property maxSchemaNameLength = newProperty(0, 0, null);
    public int getMaxSchemaNameLength() { return getInt (maxSchemaNameLength  ); }
    public void setMaxSchemaNameLength(int x) { setInt (maxSchemaNameLength, x, null);}

    public static final Property maxStatementLength = newProperty(0, 0, null);
    /**
     * Statement length limit; a caller comparing sql.length() with it must still treat the default
     * 0 as no limit.
     */
    public int getMaxStatementLength() { return getInt (maxStatementLength  ); }
    public void setMaxStatementLength(int x) { setInt (maxStatementLength, x, null);}

    public static final Property maxStatements = newProperty(0, 0, null);
    /**
     * Limit on statements open at one time; stored and returned as given, with 0 meaning no limit
     * or unknown.
     */
    public int getMaxStatements() { return getInt (maxStatements  ); }
    public void setMaxStatements(int x) { setInt (maxStatements, x, null);}

    public static final Property maxTableNameLength = newProperty(0, 0, null);
    public int getMaxTableNameLength() { return getInt (maxTableNameLength  ); }
    public void setMaxTableNameLength(int x) { setInt (maxTableNameLength, x, null);}

    public static final Property maxTablesInSelect = newProperty(0, 0, null);
    public int getMaxTablesInSelect() { return getInt (maxTablesInSelect  ); }
    public void setMaxTablesInSelect(int x) { setInt (maxTablesInSelect , x, null);}

    public static final Property maxUserNameLength = newProperty(0, 0, null);
    /**
     * A negative value is accepted and returned as given, since the setter does no range check.
     */
    public int getMaxUserNameLength() { return getInt (maxUserNameLength  ); }
    public void setMaxUserNameLength(int x) { setInt (maxUserNameLength, x, null);}

    public static final Property numericFunctions = newProperty(0, "", null);
    /**
     * Holds the function names as one string; in JDBC this is a comma-separated list, and nothing
     * here splits it. A caller splitting "ABS,CEILING" on commas gets two names, while the empty
     * default split the same way gives one empty entry, not zero.
     */
    public String getNumericFunctions() { return getString (numericFunctions  ); }
    public void setNumericFunctions(String x) { setString (numericFunctions, x, null);}

    public static final Property procedureTerm = newProperty(0, "", null);
    /**
     * Display word for a stored procedure, one free-form string, empty when unset.
     */
    public String getProcedureTerm() { return getString (procedureTerm  ); }
    public void setProcedureTerm(String x) { setString (procedureTerm, x, null);}

    public static final Property resultSetHoldability = newProperty(0, 0, null);
    /**
     * Under the java.sql.ResultSet constants, 1 is HOLD_CURSORS_OVER_COMMIT and 2 is
     * CLOSE_CURSORS_AT_COMMIT; the default 0 matches neither, so a caller switching on this value
     * needs a case for the unset state.
     */
    public int getResultSetHoldability() { return getInt (resultSetHoldability  ); }
    public void setResultSetHoldability(int x) { setInt (resultSetHoldability, x, null);}

    public static final Property schemaTerm = newProperty(0, "", null);
    /**
     * Display word for a schema; with catalogTerm and procedureTerm it makes up three independent
     * label strings.
     */
    public String getSchemaTerm() { return getString (schemaTerm  ); }
    public void setSchemaTerm(String x) { setString (schemaTerm, x, null);}

    public static final Property searchStringEscape = newProperty(0, "", null);
    /**
     * The escape string for LIKE patterns; with the empty default, a caller prefixing it to _ or %
     * to match them literally gets the wildcard back unchanged: "" + "_" is "_".
     */
    public String getSearchStringEscape() { return getString (searchStringEscape  ); }
    public void setSearchStringEscape(String x) { setString (searchStringEscape, x, null);}

    public static final Property SQLKeywords = newProperty(0, "", null);
    /**
     * Extra SQL keywords as one string, a comma-separated list in JDBC; a test such as
     * contains("LIMIT") would also match inside a longer word like UNLIMITED, so splitting first
     * gives exact matches.
     */
    public String getSQLKeywords() { return getString (SQLKeywords  ); }
    public void setSQLKeywords(String x) { setString (SQLKeywords, x, null);}

    public static final Property SQLStateType = newProperty(0, 0, null);
    /**
     * Under java.sql.DatabaseMetaData, sqlStateXOpen is 1 and sqlStateSQL is 2; the default 0 is
     * neither, so an unset object names no SQLSTATE style.
     */
    public int getSQLStateType() { return getInt (SQLStateType  ); }
    public void setSQLStateType(int x) { setInt (SQLStateType, x, null);}

    public static final Property stringFunctions = newProperty(0, "", null);
    /**
     * The string, system and time-date function lists take the same single-string, comma-separated
     * form as numericFunctions, and each is empty until set.
     */
    public String getStringFunctions() { return getString (stringFunctions  ); }
    public void setStringFunctions(String x) { setString (stringFunctions, x, null);}

    public static final Property systemFunctions = newProperty(0, "", null);
    public String getSystemFunctions() { return getString (systemFunctions  ); }
    public void setSystemFunctions(String x) { setString (systemFunctions, x, null);}

    public static final Property timeDateFunctions = newProperty(0, "", null);
    public String getTimeDateFunctions() { return getString (timeDateFunctions  ); }
    public void setTimeDateFunctions(String x) { setString (timeDateFunctions, x, null);}

    public static final Property URL = newProperty(0, "", null);
    /**
     * The connection URL as text; this class only keeps it as a value and opens no connection with
     * it.
     */
    public String getURL() { return getString (URL  ); }
    public void setURL(String x) { setString (URL, x, null);}

    public static final Property userName = newProperty(0, "", null);
    /**
     * User name as stored, empty by default; no password or other credential is kept beside it in
     * this class.
     */
    public String getUserName() { return getString (userName  ); }
    public void setUserName(String x) { setString (userName, x, null);}

    /*
   ------------------------------------------------------------
    Property type="boolean", default="false"
   ------------------------------------------------------------
    */
    public static final Property  isCatalogAtStart = newProperty(0, false, null);
    /**
     * Places the catalog at the start or end of a qualified table name and is read together with
     * catalogSeparator: true with "." gives cat.tbl, while false with "@" gives tbl@cat.
     */
    public boolean getIsCatalogAtStart() { return getBoolean (isCatalogAtStart  ); }
    public void setIsCatalogAtStart(boolean x) { setBoolean (isCatalogAtStart, x, null);}

    public static final Property  isReadOnly = newProperty(0, false, null);
    /**
     * A stored flag only: setting it true does not stop any setter in this class from writing,
     * since each setter writes its slot unconditionally.
     */
    public boolean getIsReadOnly() { return getBoolean(isReadOnly  ); }
    public void setIsReadOnly(boolean x) { setBoolean(isReadOnly, x, null);}

    public static final Property locatorsUpdateCopy = newProperty(0, false, null);
    /**
     * Under JDBC this says whether LOB updates go to a copy or to the database value; like every
     * boolean here it is false by default.
     */
    public boolean getLocatorsUpdateCopy() { return getBoolean (locatorsUpdateCopy); }
    public void setLocatorsUpdateCopy(boolean x) { setBoolean (locatorsUpdateCopy, x, null);}

    public static final Property nullPlusNonNullIsNull = newProperty(0, false, null);
    /**
     * Describes how the database evaluates NULL concatenated with a non-null value; this class
     * evaluates no SQL, so the flag is only reported.
     */
    public boolean getNullPlusNonNullIsNull() { return getBoolean (nullPlusNonNullIsNull  ); }
    public void setNullPlusNonNullIsNull(boolean x) { setBoolean (nullPlusNonNullIsNull, x, null);}

    public static final Property nullsAreSortedAtEnd = newProperty(0, false, null);
    /**
     * This flag and the next three null-ordering flags are stored separately, and all default to
     * false; JDBC expects at most one to hold, but nothing here enforces it, so a reader can see
     * several true or none.
     */
    public boolean getNullsAreSortedAtEnd() { return getBoolean (nullsAreSortedAtEnd  ); }
    public void setNullsAreSortedAtEnd(boolean x) { setBoolean (nullsAreSortedAtEnd, x, null);}

    public static final Property nullsAreSortedAtStart = newProperty(0, false, null);
    public boolean getNullsAreSortedAtStart() { return getBoolean (nullsAreSortedAtStart  ); }
    public void setNullsAreSortedAtStart(boolean x) { setBoolean (nullsAreSortedAtStart, x, null);}

    public static final Property nullsAreSortedHigh = newProperty(0, false, null);
    /**
     * With all four still false, as on an unset object, a caller choosing where nulls sort finds
     * no flag set and must fall back on its own choice.
     */
    public boolean getNullsAreSortedHigh() { return getBoolean (nullsAreSortedHigh  ); }
    public void setNullsAreSortedHigh(boolean x) { setBoolean (nullsAreSortedHigh, x, null);}

    public static final Property nullsAreSortedLow = newProperty(0, false, null);
    public boolean getNullsAreSortedLow() { return getBoolean (nullsAreSortedLow  ); }
    public void setNullsAreSortedLow(boolean x) { setBoolean (nullsAreSortedLow, x, null);}

    public static final Property storesLowerCaseIdentifiers = newProperty(0, false, null);
    /**
     * The six stores*Identifiers flags here and below are independent booleans, split by quoted
     * versus unquoted and by case; setting one does not clear another.
     */
    public boolean getStoresLowerCaseIdentifiers() { return getBoolean (storesLowerCaseIdentifiers); }
    public void setStoresLowerCaseIdentifiers(boolean x) { setBoolean (storesLowerCaseIdentifiers, x, null);}

    public static final Property storesLowerCaseQuotedIdentifiers = newProperty(0, false, null);
    public boolean getStoresLowerCaseQuotedIdentifiers() { return getBoolean (storesLowerCaseQuotedIdentifiers  ); } // "quoted identifiers" such as "Cost of raw materials" which are case sensitive
    public void setStoresLowerCaseQuotedIdentifiers(boolean x) { setBoolean (storesLowerCaseQuotedIdentifiers, x, null);}

    public static final Property storesMixedCaseIdentifiers = newProperty(0, false, null);
    /**
     * On an unset object all six storage flags are false, which names no storage rule at all.
     */
    public boolean getStoresMixedCaseIdentifiers() { return getBoolean (storesMixedCaseIdentifiers  ); }
    public void setStoresMixedCaseIdentifiers(boolean x) { setBoolean (storesMixedCaseIdentifiers, x, null);}

    public static final Property storesMixedCaseQuotedIdentifiers= newProperty(0, false, null);
    public boolean getStoresMixedCaseQuotedIdentifiers() { return getBoolean(storesMixedCaseQuotedIdentifiers  ); }
    public void setStoresMixedCaseQuotedIdentifiers(boolean x) { setBoolean (storesMixedCaseQuotedIdentifiers, x, null);}

    public static final Property storesUpperCaseIdentifiers = newProperty(0, false, null);
    /**
     * A caller folding an unquoted name such as Orders to match stored names would use this flag:
     * true suggests ORDERS, while storesLowerCaseIdentifiers true suggests orders.
     */
    public boolean getStoresUpperCaseIdentifiers() { return getBoolean (storesUpperCaseIdentifiers  );}
    public void setStoresUpperCaseIdentifiers(boolean x) { setBoolean (storesUpperCaseIdentifiers, x, null);}

    public static final Property storesUpperCaseQuotedIdentifiers = newProperty(0, false, null);
    public boolean getStoresUpperCaseQuotedIdentifiers() { return getBoolean (storesUpperCaseQuotedIdentifiers  ); }
    public void setStoresUpperCaseQuotedIdentifiers(boolean x) { setBoolean(storesUpperCaseQuotedIdentifiers, x, null);}

    public static final Property supportsAlterTableWithAddColumn = newProperty(0, false, null);
    /**
     * Each supports* flag from here on is a plain boolean with default false, so an unset object
     * reports no optional feature at all.
     */
    public boolean getSupportsAlterTableWithAddColumn() { return getBoolean (supportsAlterTableWithAddColumn  ); }
    public void setSupportsAlterTableWithAddColumn(boolean x) { setBoolean (supportsAlterTableWithAddColumn, x, null);}

    public static final Property supportsAlterTableWithDropColumn = newProperty(0, false, null);
    public boolean getSupportsAlterTableWithDropColumn() { return getBoolean(supportsAlterTableWithDropColumn  ); }
    public void setSupportsAlterTableWithDropColumn(boolean x) { setBoolean (supportsAlterTableWithDropColumn, x, null);}

    public static final Property supportsANSI92EntryLevelSQL = newProperty(0, false, null);
    /**
     * The three ANSI-92 levels are separate flags: setting supportsANSI92FullSQL true leaves this
     * entry-level flag false unless it is set too, even though the standard treats full support as
     * including entry level.
     */
    public boolean getSupportsANSI92EntryLevelSQL() { return getBoolean (supportsANSI92EntryLevelSQL  ); }
    public void setSupportsANSI92EntryLevelSQL(boolean x) { setBoolean (supportsANSI92EntryLevelSQL, x, null);}

    public static final Property supportsANSI92FullSQL = newProperty(0, false, null);
    public boolean getSupportsANSI92FullSQL() { return getBoolean(supportsANSI92FullSQL  ); }
    public void setSupportsANSI92FullSQL(boolean x) { setBoolean (supportsANSI92FullSQL, x, null);}

    public static final Property supportsANSI92IntermediateSQL = newProperty(0, false, null);
    public boolean getSupportsANSI92IntermediateSQL() { return getBoolean (supportsANSI92IntermediateSQL  ); }
    public void setSupportsANSI92IntermediateSQL(boolean x) { setBoolean (supportsANSI92IntermediateSQL, x, null);}

    public static final Property supportsBatchUpdates = newProperty(0, false, null);
    /**
     * Batch support as a single flag; this class records no batch size.
     */
    public boolean getSupportsBatchUpdates() { return getBoolean (supportsBatchUpdates  ); }
    public void setSupportsBatchUpdates(boolean x) { setBoolean (supportsBatchUpdates, x, null);}

    public static final Property supportsCatalogsInDataManipulation = newProperty(0, false, null);
    /**
     * Five catalog flags cover data manipulation, index, privilege, procedure and table
     * definitions, matched by five schema flags further down; each is set by its own call.
     */
    public boolean getSupportsCatalogsInDataManipulation() { return getBoolean (supportsCatalogsInDataManipulation  ); }
    public void setSupportsCatalogsInDataManipulation(boolean x) { setBoolean (supportsCatalogsInDataManipulation, x, null);}

    public static final Property supportsCatalogsInIndexDefinitions = newProperty(0, false, null);
    public boolean getSupportsCatalogsInIndexDefinitions() { return getBoolean (supportsCatalogsInIndexDefinitions  ); }
    public void setSupportsCatalogsInIndexDefinitions(boolean x) { setBoolean (supportsCatalogsInIndexDefinitions, x, null);}

    public static final Property supportsCatalogsInPrivilegeDefinitions = newProperty(0, false, null);
    public boolean getSupportsCatalogsInPrivilegeDefinitions() { return getBoolean (supportsCatalogsInPrivilegeDefinitions); }
    public void setSupportsCatalogsInPrivilegeDefinitions(boolean x) { setBoolean (supportsCatalogsInPrivilegeDefinitions, x, null);}

    public static final Property supportsCatalogsInProcedureCalls = newProperty(0, false, null);
    public boolean getSupportsCatalogsInProcedureCalls() { return getBoolean (supportsCatalogsInProcedureCalls  ); }
    public void setSupportsCatalogsInProcedureCalls(boolean x) { setBoolean (supportsCatalogsInProcedureCalls, x, null);}

    public static final Property supportsCatalogsInTableDefinitions = newProperty(0, false, null);
    public boolean getSupportsCatalogsInTableDefinitions() { return getBoolean (supportsCatalogsInTableDefinitions  ); }
    public void setSupportsCatalogsInTableDefinitions(boolean x) { setBoolean (supportsCatalogsInTableDefinitions, x, null);}

    public static final Property supportsColumnAliasing = newProperty(0, false, null);
    public boolean getSupportsColumnAliasing() { return getBoolean (supportsColumnAliasing  ); }
    public void setSupportsColumnAliasing(boolean x) { setBoolean (supportsColumnAliasing, x, null);}

    public static final Property supportsConvert = newProperty(0, false, null);
    public boolean getSupportsConvert() { return getBoolean (supportsConvert  ); }
    public void setSupportsConvert(boolean x) { setBoolean (supportsConvert, x, null);}

    public static final Property supportsCoreSQLGrammar = newProperty(0, false, null);
    /**
     * The minimum, core and extended grammar flags are likewise independent; a caller asking for
     * core support after only setSupportsExtendedSQLGrammar(true) still gets false.
     */
    public boolean getSupportsCoreSQLGrammar() { return getBoolean (supportsCoreSQLGrammar  ); }
    public void setSupportsCoreSQLGrammar(boolean x) { setBoolean (supportsCoreSQLGrammar, x, null);}

    public static final Property supportsCorrelatedSubqueries = newProperty(0, false, null);
    public boolean getSupportsCorrelatedSubqueries() { return getBoolean (supportsCorrelatedSubqueries  ); }
    public void setSupportsCorrelatedSubqueries(boolean x) { setBoolean (supportsCorrelatedSubqueries, x, null);}

    public static final Property supportsDataDefinitionAndDataManipulationTransactions = newProperty(0, false, null);
    /**
     * This flag, supportsDataManipulationTransactionsOnly and supportsTransactions are stored
     * apart; nothing here derives either narrower flag from supportsTransactions or makes the two
     * narrower ones exclusive.
     */
    public boolean getSupportsDataDefinitionAndDataManipulationTransactions() { return getBoolean (supportsDataDefinitionAndDataManipulationTransactions  ); }
    public void setSupportsDataDefinitionAndDataManipulationTransactions(boolean x) { setBoolean (supportsDataDefinitionAndDataManipulationTransactions, x, null);}

    public static final Property supportsDataManipulationTransactionsOnly = newProperty(0, false, null);
    public boolean getSupportsDataManipulationTransactionsOnly() { return getBoolean (supportsDataManipulationTransactionsOnly  ); }
    public void setSupportsDataManipulationTransactionsOnly(boolean x) { setBoolean (supportsDataManipulationTransactionsOnly, x, null);}

    public static final Property supportsDifferentTableCorrelationNames = newProperty(0, false, null);
    /**
     * Correlation-name support comes as two flags, this one and supportsTableCorrelationNames
     * further down, each set by its own call.
     */
    public boolean getSupportsDifferentTableCorrelationNames() { return getBoolean (supportsDifferentTableCorrelationNames  ); }
    public void setSupportsDifferentTableCorrelationNames(boolean x) { setBoolean (supportsDifferentTableCorrelationNames, x, null);}

    public static final Property supportsExpressionsInOrderBy = newProperty(0, false, null);
    public boolean getSupportsExpressionsInOrderBy() { return getBoolean (supportsExpressionsInOrderBy  ); }
    public void setSupportsExpressionsInOrderBy(boolean x) { setBoolean (supportsExpressionsInOrderBy, x, null);}

    public static final Property supportsExtendedSQLGrammar = newProperty(0, false, null);
    public boolean getSupportsExtendedSQLGrammar() { return getBoolean (supportsExtendedSQLGrammar  ); }
    public void setSupportsExtendedSQLGrammar(boolean x) { setBoolean (supportsExtendedSQLGrammar, x, null);}

    public static final Property supportsFullOuterJoins = newProperty(0, false, null);
    /**
     * There are three outer-join flags, supportsOuterJoins, supportsLimitedOuterJoins and this
     * one; setting this one true does not set the others.
     */
    public boolean getSupportsFullOuterJoins() { return getBoolean (supportsFullOuterJoins  ); }
    public void setSupportsFullOuterJoins(boolean x) { setBoolean (supportsFullOuterJoins, x, null);}

    public static final Property supportsGetGeneratedKeys = newProperty(0, false, null);
    public boolean getSupportsGetGeneratedKeys() { return getBoolean (supportsGetGeneratedKeys  ); }
    public void setSupportsGetGeneratedKeys(boolean x) { setBoolean (supportsGetGeneratedKeys, x, null);}

    public static final Property supportsGroupBy = newProperty(0, false, null);
    /**
     * supportsGroupBy, supportsGroupByUnrelated and supportsGroupByBeyondSelect are independent;
     * the last two can read true while this one reads false.
     */
    public boolean getSupportsGroupBy() { return getBoolean (supportsGroupBy  ); }
    public void setSupportsGroupBy(boolean x) { setBoolean (supportsGroupBy, x, null);}

    public static final Property supportsGroupByBeyondSelect = newProperty(0, false, null);
    public boolean getSupportsGroupByBeyondSelect() { return getBoolean (supportsGroupByBeyondSelect  ); }
    public void setSupportsGroupByBeyondSelect(boolean x) { setBoolean (supportsGroupByBeyondSelect, x, null);}

    public static final Property supportsGroupByUnrelated = newProperty(0, false, null);
    public boolean getSupportsGroupByUnrelated() { return getBoolean (supportsGroupByUnrelated  ); }
    public void setSupportsGroupByUnrelated(boolean x) { setBoolean (supportsGroupByUnrelated, x, null);}

    public static final Property supportsIntegrityEnhancementFacility = newProperty(0, false, null);
    public boolean getSupportsIntegrityEnhancementFacility() { return getBoolean (supportsIntegrityEnhancementFacility  ); }
    public void setSupportsIntegrityEnhancementFacility(boolean x) { setBoolean (supportsIntegrityEnhancementFacility, x, null);}

    public static final Property supportsLikeEscapeClause = newProperty(0, false, null);
    /**
     * Pairs with searchStringEscape, but the flag and the string are set separately, so an escape
     * string can be present while this reads false.
     */
    public boolean getSupportsLikeEscapeClause() { return getBoolean (supportsLikeEscapeClause  ); }
    public void setSupportsLikeEscapeClause(boolean x) { setBoolean (supportsLikeEscapeClause, x, null);}

    public static final Property supportsLimitedOuterJoins = newProperty(0, false, null);
    public boolean getSupportsLimitedOuterJoins() { return getBoolean (supportsLimitedOuterJoins  ); }
    public void setSupportsLimitedOuterJoins(boolean x) { setBoolean (supportsLimitedOuterJoins, x, null);}

    public static final Property supportsMinimumSQLGrammar = newProperty(0, false, null);
    public boolean getSupportsMinimumSQLGrammar() { return getBoolean (supportsMinimumSQLGrammar  ); }
    public void setSupportsMinimumSQLGrammar(boolean x) { setBoolean (supportsMinimumSQLGrammar, x, null);}

    public static final Property supportsMixedCaseIdentifiers = newProperty(0, false, null);
    /**
     * The case-support flags, unquoted mixed case here and quoted below, are distinct from the
     * stores* flags above, which say how names are kept rather than whether case is honoured.
     */
    public boolean getSupportsMixedCaseIdentifiers() { return getBoolean (supportsMixedCaseIdentifiers  ); }
    public void setSupportsMixedCaseIdentifiers(boolean x) { setBoolean (supportsMixedCaseIdentifiers, x, null);}

    public static final Property supportsMixedCaseQuotedIdentifiers = newProperty(0, false, null);
    public boolean getSupportsMixedCaseQuotedIdentifiers() { return getBoolean (supportsMixedCaseQuotedIdentifiers  ); }
    public void setSupportsMixedCaseQuotedIdentifiers(boolean x) { setBoolean (supportsMixedCaseQuotedIdentifiers, x, null);}

    public static final Property supportsMultipleOpenResults = newProperty(0, false, null);
    public boolean getSupportsMultipleOpenResults() { return getBoolean (supportsMultipleOpenResults  ); }
    public void setSupportsMultipleOpenResults(boolean x) { setBoolean (supportsMultipleOpenResults, x, null);}

    public static final Property supportsMultipleResultSets = newProperty(0, false, null);
    /**
     * Multiple result sets from one execute and multiple open results at once are two separate
     * flags, so one can be true without the other.
     */
    public boolean getSupportsMultipleResultSets() { return getBoolean (supportsMultipleResultSets  ); }
    public void setSupportsMultipleResultSets(boolean x) { setBoolean (supportsMultipleResultSets, x, null);}

    public static final Property supportsMultipleTransactions = newProperty(0, false, null);
    public boolean getSupportsMultipleTransactions() { return getBoolean (supportsMultipleTransactions  ); }
    public void setSupportsMultipleTransactions(boolean x) { setBoolean (supportsMultipleTransactions, x, null);}

    public static final Property supportsNamedParameters = newProperty(0, false, null);
    public boolean getSupportsNamedParameters() { return getBoolean (supportsNamedParameters  ); }
    public void setSupportsNamedParameters(boolean x) { setBoolean (supportsNamedParameters, x, null);}

    public static final Property supportsNonNullableColumns = newProperty(0, false, null);
    public boolean getSupportsNonNullableColumns() { return getBoolean (supportsNonNullableColumns  ); }
    public void setSupportsNonNullableColumns(boolean x) { setBoolean (supportsNonNullableColumns, x, null);}

    public static final Property supportsOpenCursorsAcrossCommit = newProperty(0, false, null);
    /**
     * Four flags cover cursors and statements across commit and across rollback; each combination
     * has its own slot, so commit support here says nothing about rollback support.
     */
    public boolean getSupportsOpenCursorsAcrossCommit() { return getBoolean (supportsOpenCursorsAcrossCommit  ); }
    public void setSupportsOpenCursorsAcrossCommit(boolean x) { setBoolean (supportsOpenCursorsAcrossCommit, x, null);}

    public static final Property supportsOpenCursorsAcrossRollback = newProperty(0, false, null);
    public boolean getSupportsOpenCursorsAcrossRollback() { return getBoolean (supportsOpenCursorsAcrossRollback  ); }
    public void setSupportsOpenCursorsAcrossRollback(boolean x) { setBoolean (supportsOpenCursorsAcrossRollback, x, null);}

    public static final Property supportsOpenStatementsAcrossCommit = newProperty(0, false, null);
    public boolean getSupportsOpenStatementsAcrossCommit() { return getBoolean (supportsOpenStatementsAcrossCommit  ); }
    public void setSupportsOpenStatementsAcrossCommit(boolean x) { setBoolean (supportsOpenStatementsAcrossCommit, x, null);}

    public static final Property supportsOpenStatementsAcrossRollback = newProperty(0, false, null);
    public boolean getSupportsOpenStatementsAcrossRollback() { return getBoolean (supportsOpenStatementsAcrossRollback  ); }
    public void setSupportsOpenStatementsAcrossRollback(boolean x) { setBoolean (supportsOpenStatementsAcrossRollback, x, null);}

    public static final Property supportsOrderByUnrelated = newProperty(0, false, null);
    public boolean getSupportsOrderByUnrelated() { return getBoolean(supportsOrderByUnrelated  ); }
    public void setSupportsOrderByUnrelated(boolean x) { setBoolean (supportsOrderByUnrelated, x, null);}

    public static final Property supportsOuterJoins = newProperty(0, false, null);
    public boolean getSupportsOuterJoins() { return getBoolean (supportsOuterJoins  ); }
    public void setSupportsOuterJoins(boolean x) { setBoolean (supportsOuterJoins, x, null);}

    public static final Property supportsPositionedDelete = newProperty(0, false, null);
    /**
     * Positioned delete, positioned update and supportsSelectForUpdate below are three flags, and
     * none implies another here.
     */
    public boolean getSupportsPositionedDelete() { return getBoolean (supportsPositionedDelete  ); }
    public void setSupportsPositionedDelete(boolean x) { setBoolean (supportsPositionedDelete, x, null);}

    public static final Property supportsPositionedUpdate = newProperty(0, false, null);
    public boolean getSupportsPositionedUpdate() { return getBoolean (supportsPositionedUpdate  ); }
    public void setSupportsPositionedUpdate(boolean x) { setBoolean (supportsPositionedUpdate, x, null);}

    public static final Property supportsSavepoints = newProperty(0, false, null);
    /**
     * Savepoint support is stored apart from supportsTransactions; savepoints can read true while
     * transactions read false.
     */
    public boolean getSupportsSavepoints() { return getBoolean (supportsSavepoints  ); }
    public void setSupportsSavepoints(boolean x) { setBoolean (supportsSavepoints, x, null);}

    public static final Property supportsSchemasInDataManipulation = newProperty(0, false, null);
    public boolean getSupportsSchemasInDataManipulation() { return getBoolean (supportsSchemasInDataManipulation  ); }
    public void setSupportsSchemasInDataManipulation(boolean x) { setBoolean (supportsSchemasInDataManipulation, x, null);}

    public static final Property supportsSchemasInIndexDefinitions = newProperty(0, false, null);
    public boolean getSupportsSchemasInIndexDefinitions() { return getBoolean (supportsSchemasInIndexDefinitions  ); }
    public void setSupportsSchemasInIndexDefinitions(boolean x) { setBoolean (supportsSchemasInIndexDefinitions, x, null);}

    public static final Property supportsSchemasInPrivilegeDefinitions = newProperty(0, false, null);
    public boolean getSupportsSchemasInPrivilegeDefinitions() { return getBoolean (supportsSchemasInPrivilegeDefinitions  ); }
    public void setSupportsSchemasInPrivilegeDefinitions(boolean x) { setBoolean (supportsSchemasInPrivilegeDefinitions, x, null);}

    public static final Property supportsSchemasInProcedureCalls = newProperty(0, false, null);
    public boolean getSupportsSchemasInProcedureCalls() { return getBoolean (supportsSchemasInProcedureCalls  ); }
    public void setSupportsSchemasInProcedureCalls(boolean x) { setBoolean (supportsSchemasInProcedureCalls, x, null);}

    public static final Property supportsSchemasInTableDefinitions = newProperty(0, false, null);
    public boolean getSupportsSchemasInTableDefinitions() { return getBoolean (supportsSchemasInTableDefinitions  ); }
    public void setSupportsSchemasInTableDefinitions(boolean x) { setBoolean (supportsSchemasInTableDefinitions, x, null);}

    public static final Property supportsSelectForUpdate = newProperty(0, false, null);
    public boolean getSupportsSelectForUpdate() { return getBoolean (supportsSelectForUpdate  ); }
    public void setSupportsSelectForUpdate(boolean x) { setBoolean (supportsSelectForUpdate, x, null);}

    public static final Property supportsStatementPooling = newProperty(0, false, null);
    /**
     * Statement pooling support, stored as given; this class holds no pool.
     */
    public boolean getSupportsStatementPooling() { return getBoolean (supportsStatementPooling  ); }
    public void setSupportsStatementPooling(boolean x) { setBoolean (supportsStatementPooling, x, null);}

    public static final Property supportsStoredProcedures = newProperty(0, false, null);
    /**
     * Stored-procedure support stays separate from allProceduresAreCallable at the top; one can be
     * true while the other is false.
     */
    public boolean getSupportsStoredProcedures() { return getBoolean (supportsStoredProcedures  ); }
    public void setSupportsStoredProcedures(boolean x) { setBoolean (supportsStoredProcedures, x, null);}

    public static final Property supportsSubqueriesInComparisons = newProperty(0, false, null);
    /**
     * Four subquery flags cover comparisons, EXISTS, IN and quantified forms, and each answers for
     * its own form only.
     */
    public boolean getSupportsSubqueriesInComparisons() { return getBoolean (supportsSubqueriesInComparisons  ); }
    public void setSupportsSubqueriesInComparisons(boolean x) { setBoolean (supportsSubqueriesInComparisons, x, null);}

    public static final Property supportsSubqueriesInExists = newProperty(0, false, null);
    public boolean getSupportsSubqueriesInExists() { return getBoolean (supportsSubqueriesInExists  ); }
    public void setSupportsSubqueriesInExists(boolean x) { setBoolean (supportsSubqueriesInExists, x, null);}

    public static final Property supportsSubqueriesInIns = newProperty(0, false, null);
    public boolean getSupportsSubqueriesInIns() { return getBoolean (supportsSubqueriesInIns  ); }
    public void setSupportsSubqueriesInIns(boolean x) { setBoolean (supportsSubqueriesInIns, x, null);}

    public static final Property supportsSubqueriesInQuantifieds = newProperty(0, false, null);
    public boolean getSupportsSubqueriesInQuantifieds() { return getBoolean (supportsSubqueriesInQuantifieds  ); }
    public void setSupportsSubqueriesInQuantifieds(boolean x) { setBoolean (supportsSubqueriesInQuantifieds, x, null);}

    public static final Property supportsTableCorrelationNames = newProperty(0, false, null);
    public boolean getSupportsTableCorrelationNames() { return getBoolean (supportsTableCorrelationNames  ); }
    public void setSupportsTableCorrelationNames(boolean x) { setBoolean (supportsTableCorrelationNames, x, null);}

    public static final Property supportsTransactions = newProperty(0, false, null);
    /**
     * The broad transaction flag; every narrower transaction flag above keeps its own value
     * whatever this one holds.
     */
    public boolean getSupportsTransactions() { return getBoolean (supportsTransactions  ); }
    public void setSupportsTransactions(boolean x) { setBoolean (supportsTransactions, x, null);}

    public static final Property supportsUnion = newProperty(0, false, null);
    public boolean getSupportsUnion() { return getBoolean (supportsUnion  ); }
    public void setSupportsUnion(boolean x) { setBoolean (supportsUnion, x, null);}

    public static final Property supportsUnionAll = newProperty(0, false, null);
    /**
     * supportsUnion and supportsUnionAll are stored separately, so UNION ALL true with UNION false
     * is accepted.
     */
    public boolean getSupportsUnionAll() { return getBoolean (supportsUnionAll  ); }
    public void setSupportsUnionAll(boolean x) { setBoolean (supportsUnionAll, x, null);}

    public static final Property usesLocalFilePerTable = newProperty(0, false, null);
    public boolean getUsesLocalFilePerTable() { return getBoolean (usesLocalFilePerTable  ); }
    public void setUsesLocalFilePerTable(boolean x) { setBoolean (usesLocalFilePerTable, x, null);}

    public static final Property usesLocalFiles = newProperty(0, false, null);
    /**
     * Whether the database keeps tables in local files, with usesLocalFilePerTable as a separate,
     * finer flag; the finer one can be true while this one stays false.
     */
    public boolean getUsesLocalFiles() { return getBoolean (usesLocalFiles  ); }
    public void setUsesLocalFiles(boolean x) { setBoolean (usesLocalFiles, x, null);}

 /**
  * Overrides the inherited method so an instance reports this class's Type rather than the
  * superclass's.
  */
 public Type getType() { return TYPE; }
 /**
  * Loaded from the class literal; static fields initialise in textual order, so every Property
  * above is assigned before this line runs.
  */
 public static final Type TYPE = Sys.loadType(BOrionMetaData.class);

}
