/*
 * Builds ORMLite data access objects whose tables exist before first use and which all share one
 * injected model object cache, then wraps them so each call passes through a thread check before
 * reaching ORMLite. createDao(Class, Class) does the table creation and cache wiring, and the
 * String-id overloads feed its result into CacheDao or its subclass EntityDao. CacheDao forwards
 * every Dao method to the wrapped dao after calling DpsUIThreadCatcher.catchMeIfYouCan. Only
 * queryForId adds logic of its own, trying the object cache before the database. Both injected
 * fields must be set before any method runs, since the constructor leaves them null.
 */
package com.adobe.symposium2017.persistence;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.utils.performance.DpsUIThreadCatcher;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This is a central point to manage persistence layer
 */
@Singleton
public class PersistenceManager {
  /**
   * Package-visible so the injection adapter can assign it directly; it supplies the connection
   * source for every table and dao operation in this class.
   */
  @Inject ApplicationOpenHelper _helper;
  /**
   * One instance is attached to every dao this manager creates, so all of them read and write the
   * same store, keyed by class and id as queryForId shows.
   */
  @Inject ModelObjectCache _modelObjectCache;

  /**
   * Leaves both fields null; Dagger fills them after construction, so nothing here may use them.
   */
  @Inject
  public PersistenceManager() {
  }

  /**
   * Order matters: the table is created if missing before the dao is built, so the first query on
   * a fresh database does not hit a missing table. The shared cache is then attached to the raw
   * dao, and the wrappers later read it back through getObjectCache.
   */
  public <T, ID> Dao<T, ID> createDao(Class<T> clazz, Class<ID> idClazz) throws SQLException {
    ConnectionSource connectionSource = _helper.getConnectionSource();
    TableUtils.createTableIfNotExists(connectionSource, clazz);
    Dao<T, ID> dao = DaoManager.createDao(connectionSource, clazz);
    dao.setObjectCache(_modelObjectCache);
    return dao;
  }

  /**
   * Deletes every row of the class's table but keeps the table itself. An SQLException is logged
   * under the database category and swallowed, so the caller cannot tell a failed clear from a
   * successful one.
   */
  public void clearTable(Class<?> clazz) {
    try {
      TableUtils.clearTable(_helper.getConnectionSource(), clazz);
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to clear table");
    }
  }

  /**
   * Create string id dao
   * @param clazz entity like object
   * @return Dao for given entity
   * @throws SQLException
   */
  public <T> Dao<T, String> createDao(Class<T> clazz) throws SQLException {
    // Example: createDao(Foo.class) runs createDao(Foo.class, String.class), which ensures Foo's
    // table exists and attaches the shared cache. It then wraps the result, so queryForId("a")
    // checks the cache for (Foo.class, "a") first.
    return new CacheDao<T, String>(createDao(clazz, String.class), clazz);
  }

  /**
   * Create string id dao for an entity type
   * @param clazz entity class
   * @param type entity type name
   * @return Dao for given entity
   * @throws SQLException
   */
  public <T extends Entity> Dao<T, String> createDao(Class<T> clazz, String type) throws SQLException {
    // Follows the same path as the single-argument overload, but the wrapper also keeps the entity
    // type name the caller passed.
    return new EntityDao<T>(createDao(clazz, String.class), clazz, type);
  }

  /**
   * Cache based dao implementation for entities
   * @param <T>
   */
  public static class EntityDao<T extends Entity> extends CacheDao<T, String> {

    private static final String DELIMITER = "::::";
    private String _className; // entity type name
    
    public EntityDao(Dao<T, String> dao, Class<T> clazz, String type) {
      super(dao, clazz);
      _className = type;
    }

    /**
     * Adds nothing to CacheDao.queryForId, so the lookup is still cache first and database second.
     */
    @Override
    public T queryForId(String id) throws SQLException {
      return super.queryForId(id);
    }

  }

  /**
   * Dao wrapper which checks every call against UI thread usage and looks up
   * objects by id in the object cache before querying the underlying dao.
   */
  public static class CacheDao<T, ID> implements Dao<T, ID> {
    /**
     * Raw ORMLite dao that receives every call; its object cache is the one queryForId reads.
     */
    private Dao<T, ID> _dao;
    /**
     * Used as the class key for object cache lookups, so it must be the class the wrapped dao was
     * built for or the cache keys will not match.
     */
    private Class<T> _clazz;

    public CacheDao(Dao<T, ID> dao, Class<T> clazz) {
      _dao = dao;
      _clazz = clazz;
    }

    /**
     * Every method below follows one pattern: call catchMeIfYouCan first, then forward the
     * arguments and the result unchanged. The check therefore runs before any database work
     * starts.
     */
    @Override
    public CloseableIterator<T> closeableIterator() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.closeableIterator();
    }

    /**
     * A cache hit returns without touching the database. On a miss the wrapped dao queries by id,
     * and a missing row yields null. getObjectCache() also calls catchMeIfYouCan, so the check
     * runs twice here. The wrapped dao must have a cache set, as createDao does, because the
     * returned cache is used without a null check.
     */
    @Override
    public T queryForId(ID id) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      T ret = getObjectCache().get(_clazz, id);
      if (ret == null) {
        ret = _dao.queryForId(id);
      }
      return ret;
    }

    @Override
    public T queryForFirst(PreparedQuery<T> preparedQuery) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryForFirst(preparedQuery);
    }

    @Override
    public List<T> queryForAll() throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryForAll();
    }

    @Override
    public List<T> queryForEq(String fieldName, Object value) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryForEq(fieldName, value);
    }

    @Override
    public List<T> queryForMatching(T matchObj) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryForMatching(matchObj);
    }

    @Override
    public List<T> queryForMatchingArgs(T matchObj) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryForMatchingArgs(matchObj);
    }

    @Override
    public List<T> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryForFieldValues(fieldValues);
    }

    @Override
    public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryForFieldValuesArgs(fieldValues);
    }

    @Override
    public T queryForSameId(T data) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryForSameId(data);
    }

    @Override
    public QueryBuilder<T, ID> queryBuilder() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryBuilder();
    }

    @Override
    public UpdateBuilder<T, ID> updateBuilder() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.updateBuilder();
    }

    @Override
    public DeleteBuilder<T, ID> deleteBuilder() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.deleteBuilder();
    }

    @Override
    public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.query(preparedQuery);
    }

    /**
     * Writes go straight to the wrapped dao; this class adds no cache handling of its own on any
     * create, update or delete.
     */
    @Override
    public int create(T data) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.create(data);
    }

    @Override
    public T createIfNotExists(T data) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.createIfNotExists(data);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.createOrUpdate(data);
    }

    @Override
    public int update(T data) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.update(data);
    }

    @Override
    public int updateId(T data, ID newId) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.updateId(data, newId);
    }

    @Override
    public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.update(preparedUpdate);
    }

    @Override
    public int refresh(T data) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.refresh(data);
    }

    @Override
    public int delete(T data) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.delete(data);
    }

    @Override
    public int deleteById(ID id) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.deleteById(id);
    }

    @Override
    public int delete(Collection<T> datas) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.delete(datas);
    }

    @Override
    public int deleteIds(Collection<ID> ids) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.deleteIds(ids);
    }

    @Override
    public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.delete(preparedDelete);
    }

    /**
     * The returned iterators and iterables hold database resources until they are closed or fully
     * read. The wrapper hands them back as they are, so closing them stays the caller's job.
     */
    @Override
    public CloseableIterator<T> iterator() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.iterator();
    }

    @Override
    public CloseableIterator<T> iterator(int resultFlags) {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.iterator(resultFlags);
    }

    @Override
    public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.iterator(preparedQuery);
    }

    @Override
    public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery, int resultFlags) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.iterator(preparedQuery, resultFlags);
    }

    @Override
    public CloseableWrappedIterable<T> getWrappedIterable() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.getWrappedIterable();
    }

    @Override
    public CloseableWrappedIterable<T> getWrappedIterable(PreparedQuery<T> preparedQuery) {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.getWrappedIterable(preparedQuery);
    }

    @Override
    public void closeLastIterator() throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.closeLastIterator();
    }

    /**
     * Raw SQL skips the wrapper's cache lookup and any mapping to T unless a mapper is passed; the
     * arguments bind to ? placeholders in order.
     */
    @Override
    public GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryRaw(query, arguments);
    }

    @Override
    public <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryRaw(query, mapper, arguments);
    }

    @Override
    public <UO> GenericRawResults<UO> queryRaw(String query, DataType[] columnTypes, RawRowObjectMapper<UO> mapper, String... arguments) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryRaw(query, columnTypes, mapper, arguments);
    }

    @Override
    public GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryRaw(query, columnTypes, arguments);
    }

    @Override
    public long queryRawValue(String query, String... arguments) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.queryRawValue(query, arguments);
    }

    @Override
    public int executeRaw(String statement, String... arguments) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.executeRaw(statement, arguments);
    }

    @Override
    public int executeRawNoArgs(String statement) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.executeRawNoArgs(statement);
    }

    @Override
    public int updateRaw(String statement, String... arguments) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.updateRaw(statement, arguments);
    }

    /**
     * The thread check covers only this outer call; statements run inside the callable are checked
     * again only if they go through a wrapped dao.
     */
    @Override
    public <CT> CT callBatchTasks(Callable<CT> callable) throws Exception {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.callBatchTasks(callable);
    }

    @Override
    public String objectToString(T data) {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.objectToString(data);
    }

    @Override
    public boolean objectsEqual(T data1, T data2) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.objectsEqual(data1, data2);
    }

    @Override
    public ID extractId(T data) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.extractId(data);
    }

    @Override
    public Class<T> getDataClass() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.getDataClass();
    }

    @Override
    public FieldType findForeignFieldType(Class<?> clazz) {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.findForeignFieldType(clazz);
    }

    @Override
    public boolean isUpdatable() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.isUpdatable();
    }

    @Override
    public boolean isTableExists() throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.isTableExists();
    }

    @Override
    public long countOf() throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.countOf();
    }

    @Override
    public long countOf(PreparedQuery<T> preparedQuery) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.countOf(preparedQuery);
    }

    @Override
    public void assignEmptyForeignCollection(T parent, String fieldName) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.assignEmptyForeignCollection(parent,fieldName);
    }

    @Override
    public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.getEmptyForeignCollection(fieldName);
    }

    /**
     * Replacing or disabling the cache here changes what queryForId consults, since queryForId
     * reads the cache back from the wrapped dao rather than keeping its own reference.
     */
    @Override
    public void setObjectCache(boolean enabled) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.setObjectCache(enabled);
    }

    @Override
    public void setObjectCache(final ObjectCache objectCache) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.setObjectCache(objectCache);
    }

    @Override
    public ObjectCache getObjectCache() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.getObjectCache();
    }

    @Override
    public void clearObjectCache() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.clearObjectCache();
    }

    @Override
    public T mapSelectStarRow(DatabaseResults results) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.mapSelectStarRow(results);
    }

    @Override
    public GenericRowMapper<T> getSelectStarRowMapper() throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.getSelectStarRowMapper();
    }

    @Override
    public RawRowMapper<T> getRawRowMapper() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.getRawRowMapper();
    }

    @Override
    public boolean idExists(ID id) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.idExists(id);
    }

    /**
     * This method and the connection methods after it through rollBack pass the caller's
     * DatabaseConnection straight through. A connection started here should be ended with
     * endThreadConnection on the same dao.
     */
    @Override
    public DatabaseConnection startThreadConnection() throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.startThreadConnection();
    }

    @Override
    public void endThreadConnection(DatabaseConnection connection) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.endThreadConnection(connection);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.setAutoCommit(autoCommit);
    }

    @Override
    public void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.setAutoCommit(connection, autoCommit);
    }

    @Override
    public boolean isAutoCommit() throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.isAutoCommit();
    }

    @Override
    public boolean isAutoCommit(DatabaseConnection connection) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.isAutoCommit(connection);
    }

    @Override
    public void commit(DatabaseConnection connection) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.commit(connection);
    }

    @Override
    public void rollBack(DatabaseConnection connection) throws SQLException {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.rollBack(connection);
    }

    /**
     * Returns the connection source the wrapped dao was built with, which createDao took from the
     * helper.
     */
    @Override
    public ConnectionSource getConnectionSource() {
      DpsUIThreadCatcher.catchMeIfYouCan();
      return _dao.getConnectionSource();
    }

    @Override
    public void setObjectFactory(ObjectFactory<T> objectFactory) {
      DpsUIThreadCatcher.catchMeIfYouCan();
      _dao.setObjectFactory(objectFactory);
    }
  }

}
