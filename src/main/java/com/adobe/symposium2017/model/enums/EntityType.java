package com.adobe.symposium2017.model.enums;

import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Banner;
import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.Entity;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Layout;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.SharedResource;

/**
 * Convert String values to EDS Entities
 */
public enum EntityType {
  VIEW("view"),
  CARD_TEMPLATE("cardTemplate"),
  LAYOUT("layout"),
  ARTICLE("article"),
  BANNER("banner"),
  DYNAMIC_BANNER("dynamicBanner"),
  PUBLICATION("publication"),
  SHARED_RESOURCE("sharedResource"),
  FILTERED_COLLECTION("filteredCollection");

  private String _value;

  EntityType(String value) {
    _value = value;
  }

  /**
   * Convert to a String representation that is human-readable. In some
   * cases this differs from the constructor value,
   * mostly for Collection.
   *
   * @return The String representation.
   */
  @Override
  public String toString() {
    String name = null;

    // VIEW reads as "Collection" here, unlike its constructor value "view".
    switch (this) {
      case VIEW:
        name = "Collection";
        break;
      case CARD_TEMPLATE:
        name = "CardTemplate";
        break;
      case LAYOUT:
        name = "Layout";
        break;
      case ARTICLE:
        name = "Article";
        break;
      case BANNER:
        name = "Banner";
        break;
      case DYNAMIC_BANNER:
        name = "DynamicBanner";
        break;
      case PUBLICATION:
        name = "Publication";
        break;
      case SHARED_RESOURCE:
        name = "SharedResource";
        break;
      case FILTERED_COLLECTION:
        name = "FilteredCollection";
        break;
      default:
        break;
    }

    return name;
  }

  /**
   * Convert to the String representation used in EDS ids.
   *
   * @return The String representation for an EDS id
   */
  public String toEdsIdString() {
    String name = null;

    // FILTERED_COLLECTION shares the "view" prefix with VIEW, so an EDS id alone cannot tell the
    // two apart.
    switch (this) {
      case VIEW:
      case FILTERED_COLLECTION:
        name = "view";
        break;
      default:
        name = toString();
        break;
    }

    return name;
  }

  /**
   * Parse a String to according EntityType.
   *
   * @param value The String value to be parsed.
   * @return The according EntityType or null when parsing failed.
   */
  public static EntityType parse(String value) {
    // Exact, case-sensitive match against the constructor values. A null value matches nothing and
    // returns null without throwing.
    EntityType type = null;

    for (EntityType t : values()) {
      if (t._value.equals(value)) {
        type = t;
        break;
      }
    }

    // "collection" is also accepted for VIEW
    if ("collection".equals(value))
      type = VIEW;

    return type;
  }

  /**
   * Parse an Entity to according EntityType.
   *
   * @param entity The Entity to be parsed.
   * @return The according EntityType or null when parsing failed.
   */
  public static EntityType parse(Entity entity) {
    EntityType type = null;

    // FilteredCollection is tested before Collection so that, if it is a Collection subtype, it
    // maps to FILTERED_COLLECTION and not VIEW. Keep that order. A null entity returns null.
    if (entity instanceof Article)
      type = ARTICLE;
    else if (entity instanceof FilteredCollection)
      type = FILTERED_COLLECTION;
    else if (entity instanceof Collection)
      type = VIEW;
    else if (entity instanceof CardTemplate)
      type = CARD_TEMPLATE;
    else if (entity instanceof Layout)
      type = LAYOUT;
    else if (entity instanceof Banner)
      type = BANNER;
    else if (entity instanceof DynamicBanner)
      type = DYNAMIC_BANNER;
    else if (entity instanceof Publication)
      type = PUBLICATION;
    else if (entity instanceof SharedResource)
      type = SHARED_RESOURCE;

    return type;
  }
}
