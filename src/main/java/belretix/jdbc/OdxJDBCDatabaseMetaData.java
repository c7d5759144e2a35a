/*
 * Gives JDBC metadata for one connection. The product name and driver name are constants, the
 * product version comes from the connection's session, and the driver and JDBC versions come from
 * static values of OdxCLJStatus. Every other DatabaseMetaData method throws the
 * SQLFeatureNotSupportedException that the connection's unsupported builds, whatever the
 * connection's strict setting, because strict checking only governs the option setters of the
 * connection. No answer is cached; each answer is fetched or built on its call.
 */
package belretix.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import belretix.client.OdxCLJStatus;

/**
 * Names and versions of the Belretix product, the driver and the JDBC level it serves.
 */
public class OdxJDBCDatabaseMetaData implements DatabaseMetaData
{
	/**
	 * This field is the object's only state. getMetaData makes a new object with it on each call,
	 * so two metadata objects of one connection answer alike.
	 */
	private OdxJDBCConnection m_connection;

	OdxJDBCDatabaseMetaData(OdxJDBCConnection connection)
	{
		m_connection = connection;
	}

	/**
	 * Uses the connection's builder, so the message, the trace line and the vendor code
	 * NOT_SUPPORTED match those of the connection's own unsupported calls.
	 */
	private static SQLFeatureNotSupportedException unsupported() { return OdxJDBCConnection.unsupported(); }

	/**
	 * Returns the connection even after it is closed, because nothing here checks the connection's
	 * flag.
	 */
	public Connection getConnection() { return m_connection; }

	public String getDatabaseProductName() { return "Belretix"; }

	/**
	 * Goes through version, which skips the open check, to the serving session's getVersion. The
	 * result is whatever string the session reports, and it is not split into numbers.
	 */
	public String getDatabaseProductVersion() { return m_connection.version(); }

	public String getDriverName() { return "Belretix JDBC Driver"; }

	/**
	 * The driver getters and the JDBC getters below read static values, need no session, and
	 * answer the same for every connection.
	 */
	public String getDriverVersion() { return OdxCLJStatus.getDriverVersion(); }

	public int getDriverMajorVersion() { return OdxCLJStatus.getDriverMajorVersion(); }

	public int getDriverMinorVersion() { return OdxCLJStatus.getDriverMinorVersion(); }

	public int getJDBCMajorVersion() { return OdxCLJStatus.JDBC_MAJOR_VERSION; }

	public int getJDBCMinorVersion() { return OdxCLJStatus.JDBC_MINOR_VERSION; }

	/**
	 * From here on, every method throws, so a tool that probes capabilities must catch
	 * SQLFeatureNotSupportedException on each call; no answer defaults to false, zero or null.
	 */
	public boolean allProceduresAreCallable() throws SQLException { throw unsupported(); }
	public boolean allTablesAreSelectable() throws SQLException { throw unsupported(); }
	/**
	 * No URL or user name is kept, because the connection is the only field.
	 */
	public String getURL() throws SQLException { throw unsupported(); }
	public String getUserName() throws SQLException { throw unsupported(); }
	/**
	 * Unlike the connection's isReadOnly, which asks the session, this method throws.
	 */
	public boolean isReadOnly() throws SQLException { throw unsupported(); }
	/**
	 * Null ordering is not reported in any of its four forms.
	 */
	public boolean nullsAreSortedHigh() throws SQLException { throw unsupported(); }
	public boolean nullsAreSortedLow() throws SQLException { throw unsupported(); }
	public boolean nullsAreSortedAtStart() throws SQLException { throw unsupported(); }
	public boolean nullsAreSortedAtEnd() throws SQLException { throw unsupported(); }
	public boolean usesLocalFiles() throws SQLException { throw unsupported(); }
	public boolean usesLocalFilePerTable() throws SQLException { throw unsupported(); }
	/**
	 * All identifier case rules, plain and quoted, throw instead of describing how names are
	 * stored.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException { throw unsupported(); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { throw unsupported(); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { throw unsupported(); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { throw unsupported(); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported(); }
	/**
	 * A SQL builder that fetches the quote string or keyword list from here gets an exception
	 * instead of a blank string.
	 */
	public String getIdentifierQuoteString() throws SQLException { throw unsupported(); }
	public String getSQLKeywords() throws SQLException { throw unsupported(); }
	/**
	 * The function lists throw instead of returning empty strings.
	 */
	public String getNumericFunctions() throws SQLException { throw unsupported(); }
	public String getStringFunctions() throws SQLException { throw unsupported(); }
	public String getSystemFunctions() throws SQLException { throw unsupported(); }
	public String getTimeDateFunctions() throws SQLException { throw unsupported(); }
	public String getSearchStringEscape() throws SQLException { throw unsupported(); }
	public String getExtraNameCharacters() throws SQLException { throw unsupported(); }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { throw unsupported(); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { throw unsupported(); }
	/**
	 * Column aliasing is not reported here, although the result set info carries separate alias
	 * and label fields for each column.
	 */
	public boolean supportsColumnAliasing() throws SQLException { throw unsupported(); }
	public boolean nullPlusNonNullIsNull() throws SQLException { throw unsupported(); }
	public boolean supportsConvert() throws SQLException { throw unsupported(); }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { throw unsupported(); }
	public boolean supportsTableCorrelationNames() throws SQLException { throw unsupported(); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw unsupported(); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { throw unsupported(); }
	public boolean supportsOrderByUnrelated() throws SQLException { throw unsupported(); }
	/**
	 * Support for GROUP BY, LIKE escapes, multiple result sets and transactions is not reported.
	 */
	public boolean supportsGroupBy() throws SQLException { throw unsupported(); }
	public boolean supportsGroupByUnrelated() throws SQLException { throw unsupported(); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { throw unsupported(); }
	public boolean supportsLikeEscapeClause() throws SQLException { throw unsupported(); }
	public boolean supportsMultipleResultSets() throws SQLException { throw unsupported(); }
	public boolean supportsMultipleTransactions() throws SQLException { throw unsupported(); }
	public boolean supportsNonNullableColumns() throws SQLException { throw unsupported(); }
	/**
	 * No SQL grammar level is claimed, not even the minimum one.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException { throw unsupported(); }
	public boolean supportsCoreSQLGrammar() throws SQLException { throw unsupported(); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { throw unsupported(); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw unsupported(); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { throw unsupported(); }
	public boolean supportsANSI92FullSQL() throws SQLException { throw unsupported(); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw unsupported(); }
	public boolean supportsOuterJoins() throws SQLException { throw unsupported(); }
	public boolean supportsFullOuterJoins() throws SQLException { throw unsupported(); }
	public boolean supportsLimitedOuterJoins() throws SQLException { throw unsupported(); }
	/**
	 * No terms or separator are reported, although the connection maps catalog to the environment
	 * file and the column info maps catalog to environment and schema to database.
	 */
	public String getSchemaTerm() throws SQLException { throw unsupported(); }
	public String getProcedureTerm() throws SQLException { throw unsupported(); }
	public String getCatalogTerm() throws SQLException { throw unsupported(); }
	public boolean isCatalogAtStart() throws SQLException { throw unsupported(); }
	public String getCatalogSeparator() throws SQLException { throw unsupported(); }
	/**
	 * Schema and catalog use in each kind of statement is not reported.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException { throw unsupported(); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { throw unsupported(); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { throw unsupported(); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw unsupported(); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw unsupported(); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { throw unsupported(); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw unsupported(); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw unsupported(); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw unsupported(); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw unsupported(); }
	/**
	 * Positioned updates, stored procedures, subqueries and unions are not reported, and
	 * prepareCall on the connection throws as well.
	 */
	public boolean supportsPositionedDelete() throws SQLException { throw unsupported(); }
	public boolean supportsPositionedUpdate() throws SQLException { throw unsupported(); }
	public boolean supportsSelectForUpdate() throws SQLException { throw unsupported(); }
	public boolean supportsStoredProcedures() throws SQLException { throw unsupported(); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { throw unsupported(); }
	public boolean supportsSubqueriesInExists() throws SQLException { throw unsupported(); }
	public boolean supportsSubqueriesInIns() throws SQLException { throw unsupported(); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw unsupported(); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { throw unsupported(); }
	public boolean supportsUnion() throws SQLException { throw unsupported(); }
	public boolean supportsUnionAll() throws SQLException { throw unsupported(); }
	/**
	 * Survival of cursors and statements across commit and rollback is not reported, and commit
	 * and rollback themselves throw.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw unsupported(); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw unsupported(); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw unsupported(); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw unsupported(); }
	/**
	 * No size or count limits are reported. Callers must not read a throw as zero, which JDBC uses
	 * for no limit or unknown.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { throw unsupported(); }
	public int getMaxCharLiteralLength() throws SQLException { throw unsupported(); }
	public int getMaxColumnNameLength() throws SQLException { throw unsupported(); }
	public int getMaxColumnsInGroupBy() throws SQLException { throw unsupported(); }
	public int getMaxColumnsInIndex() throws SQLException { throw unsupported(); }
	public int getMaxColumnsInOrderBy() throws SQLException { throw unsupported(); }
	public int getMaxColumnsInSelect() throws SQLException { throw unsupported(); }
	public int getMaxColumnsInTable() throws SQLException { throw unsupported(); }
	/**
	 * getMaxConnections throws too, so a pool size cannot be taken from here.
	 */
	public int getMaxConnections() throws SQLException { throw unsupported(); }
	public int getMaxCursorNameLength() throws SQLException { throw unsupported(); }
	public int getMaxIndexLength() throws SQLException { throw unsupported(); }
	public int getMaxSchemaNameLength() throws SQLException { throw unsupported(); }
	public int getMaxProcedureNameLength() throws SQLException { throw unsupported(); }
	public int getMaxCatalogNameLength() throws SQLException { throw unsupported(); }
	public int getMaxRowSize() throws SQLException { throw unsupported(); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw unsupported(); }
	public int getMaxStatementLength() throws SQLException { throw unsupported(); }
	public int getMaxStatements() throws SQLException { throw unsupported(); }
	public int getMaxTableNameLength() throws SQLException { throw unsupported(); }
	public int getMaxTablesInSelect() throws SQLException { throw unsupported(); }
	public int getMaxUserNameLength() throws SQLException { throw unsupported(); }
	/**
	 * Transaction queries throw. The connection reports auto-commit as always on and treats
	 * setTransactionIsolation as an ignored option.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { throw unsupported(); }
	public boolean supportsTransactions() throws SQLException { throw unsupported(); }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { throw unsupported(); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw unsupported(); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw unsupported(); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw unsupported(); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw unsupported(); }
	/**
	 * Catalog queries return no result sets, so column details are available only for each query,
	 * through the result set info built from executeSQL's bytes.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { throw unsupported(); }
	/**
	 * getSchemas and getCatalogs throw, though getCatalog on the connection names the environment
	 * file.
	 */
	public ResultSet getSchemas() throws SQLException { throw unsupported(); }
	public ResultSet getCatalogs() throws SQLException { throw unsupported(); }
	public ResultSet getTableTypes() throws SQLException { throw unsupported(); }
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw unsupported(); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw unsupported(); }
	/**
	 * Types are not listed here; a column's type name comes from OdxCLJNative.getTypeName through
	 * the result set info.
	 */
	public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw unsupported(); }
	/**
	 * These methods throw instead of answering, even though the connection accepts forward-only,
	 * read-only statements and ignores any other type unless checking is strict.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { throw unsupported(); }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { throw unsupported(); }
	public boolean ownUpdatesAreVisible(int type) throws SQLException { throw unsupported(); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { throw unsupported(); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { throw unsupported(); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { throw unsupported(); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { throw unsupported(); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { throw unsupported(); }
	public boolean updatesAreDetected(int type) throws SQLException { throw unsupported(); }
	public boolean deletesAreDetected(int type) throws SQLException { throw unsupported(); }
	public boolean insertsAreDetected(int type) throws SQLException { throw unsupported(); }
	public boolean supportsBatchUpdates() throws SQLException { throw unsupported(); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw unsupported(); }
	/**
	 * Savepoints, named parameters and generated keys are not reported, and the matching
	 * connection calls, setSavepoint and prepareStatement with key options, throw.
	 */
	public boolean supportsSavepoints() throws SQLException { throw unsupported(); }
	public boolean supportsNamedParameters() throws SQLException { throw unsupported(); }
	public boolean supportsMultipleOpenResults() throws SQLException { throw unsupported(); }
	public boolean supportsGetGeneratedKeys() throws SQLException { throw unsupported(); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw unsupported(); }
	/**
	 * Holdability is not reported, and getHoldability on the connection throws too.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { throw unsupported(); }
	public int getResultSetHoldability() throws SQLException { throw unsupported(); }
	/**
	 * The major and minor database versions throw, so only the product version string is
	 * available.
	 */
	public int getDatabaseMajorVersion() throws SQLException { throw unsupported(); }
	public int getDatabaseMinorVersion() throws SQLException { throw unsupported(); }
	/**
	 * No SQL state type is reported, and the exceptions that this driver builds pass a null SQL
	 * state.
	 */
	public int getSQLStateType() throws SQLException { throw unsupported(); }
	public boolean locatorsUpdateCopy() throws SQLException { throw unsupported(); }
	public boolean supportsStatementPooling() throws SQLException { throw unsupported(); }
	public RowIdLifetime getRowIdLifetime() throws SQLException { throw unsupported(); }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw unsupported(); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw unsupported(); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw unsupported(); }
	/**
	 * Client info properties are not listed, and the connection's setClientInfo keeps nothing.
	 */
	public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
	/**
	 * Functions, function columns and pseudo-columns are not listed.
	 */
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { throw unsupported(); }
	/**
	 * The wrapper calls throw for any interface, DatabaseMetaData included.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported(); }
}

// vim:set ts=4 sw=4 noet:
