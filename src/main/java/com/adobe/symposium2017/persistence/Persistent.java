package com.adobe.symposium2017.persistence;

import java.sql.SQLException;

/**
 * This is used to be able to persist object easily back to db.
 */
public interface Persistent {
  
  /**
   * Save this entity.
   */
  void persist() throws SQLException;
  
  /**
   * Post construct step for data that requires it.
   */
  void postConstruct();
  
  /**
   * This method must be called prior {@link Persistent#postConstruct()}
   * and result determine whether postConstruct should be called.
   * @return whether postConstruct should be called
   */
  boolean shouldPostConstruct();

}
