/*
 * Fetches the target-type objects tied to one source object through a link table. linkedScan
 * resolves the three table definitions and checks that the source has a single key. It then asks
 * makeLinkScanSql for a two-join SELECT that ends in a WHERE on that key, binds the key value as
 * the only parameter and wraps the result in a DbCursor of the target type. makeLinkScanSql calls
 * findLinkage twice to pick the link type's reference columns toward each end.
 */
package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.DbCursor;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.SQLException;

import javax.baja.sys.BSimple;
import javax.baja.sys.Property;

/**
 * LinkedScan fetches the objects reached from a source object
 * through a link table, e.g.
 *
 *    SELECT fox FROM fox
 *    INNER JOIN kitfox_fox
 *       ON  kitfox_fox.fox_id = fox.id
 *    INNER JOIN kitfox
 *       ON kitfox.id = kitfox_fox.kitfox_id
 *    WHERE kitfox.id = '123'
 */
public class LinkedScan
  extends Scan
{
  /**
   * Find the instance of target which is a forward link from source.
   * We use targetType as input rather than inferring it from
   * linkType so that we can get the key property on the target type.
   */
  public OrionCursor linkedScan(BIOrionObject o, OrionType linkType, OrionType targetType)
  {
    OrionType sourceType = o.getOrionType();
    TableDefinition sourceDef = TableDefinition.get(db, sourceType);
    TableDefinition linkDef = TableDefinition.get(db, linkType);
    TableDefinition targetDef = TableDefinition.get(db, targetType);

    // Only a single key property is supported.
    Property[] keyProps = sourceType.getKey();
    // The WHERE clause holds one '?', so a composite key cannot be bound; zero or several key
    // properties stop the call here before any SQL runs.
    if(keyProps.length != 1)
     throw new OrionException("Type " + sourceType + " must have exactly one key property.");
    Property keyProp = keyProps[0];

    String sql = makeLinkScanSql(sourceDef, linkDef, targetDef, sourceType, linkType, targetType,
                                 targetDef.getTableName(), linkDef.getTableName(),
                                 sourceDef.getTableName(), db.getColumnName(sourceType, keyProp));

    OrionCursor ret = null;
    try
    {
      // The key value is cast to BSimple and becomes the only bound parameter, filling the '?'
      // that closes the WHERE clause.
      PropertyValue kv = new PropertyValue(keyProp, (BSimple)o.get(keyProp));
      PropertyValue[] values = new PropertyValue[] {kv};

      RdbmsPreparedStatement ps = session.makeStatement(db, conn, sql);
      loadPreparedSelect(sourceDef, values, ps);
      // The SELECT prefix comes from makeSqlForType on the target table, so the cursor reads each
      // row as a targetType object.
      ret = new DbCursor(session, targetType, ps.executeQuery(), false, false);
    }
    catch(SQLException x)
    {
      throw new OrionException(x);
    }

    return ret;
  }

  private final String makeLinkScanSql(TableDefinition sourceDef, TableDefinition linkDef, TableDefinition targetDef,
                                       OrionType sourceType, OrionType linkType, OrionType targetType,
                                       String targetTable, String linkTable, String sourceTable, String sourceKeyPropName)
  {
    Property[] targetKeyProps = targetType.getKey();
    if (targetKeyProps.length != 1)
      throw new OrionException("Type " + targetType + " must have exactly one key property.");

    // In the class comment's example this yields id, and the two findLinkage lookups below yield
    // fox_id and kitfox_id.
    String targetKeyPropName = db.getColumnName(targetType, targetKeyProps[0]);

    String linkTargetPropName = db.getColumnName(linkType, findLinkage(linkType, targetType));
    String linkSourcePropName = db.getColumnName(linkType, findLinkage(linkType, sourceType));

    // Target joins link on the target key equal to the link's target ref column, link joins source
    // on the link's source ref column equal to the source key, and the filter compares the source
    // key with the single '?'.
    StringBuffer buf = new StringBuffer().
                                        append(makeSqlForType(targetDef).toString()).
     append(" INNER JOIN ").append(linkTable).
     append(" ON ").append(targetTable).append('.').append(targetKeyPropName)
   .append(" = ").append(linkTable).append('.').append(linkTargetPropName).
     append(" INNER JOIN ").append(sourceTable).
     append(" ON ").append(linkTable).append('.').append(linkSourcePropName)
   .append(" = ").append(sourceTable).append('.').append(sourceKeyPropName).
     append(" WHERE ").append(sourceTable).append('.').append(sourceKeyPropName).
       append(" = ").append('?');

    return buf.toString();
  }

  /**
   * Returns the one BRef property of linkType whose default reference points to leftOrRight's type
   * or a type it extends; because the match uses leftOrRight.is, a ref declared against a
   * supertype also counts.
   */
  private final Property findLinkage(OrionType linkType, OrionType leftOrRight)
  {
    Property ret = null;
    Property[] props = linkType.getProperties();
    for (int i = 0; i < props.length; ++i)
    {
      // skip non-ref property
      if (!props[i].getType().is(BRef.TYPE)) continue;

      BRef r = (BRef)props[i].getDefaultValue();
      BOrionTypeId targetId = r.getTargetOrionTypeId();
      if (leftOrRight.is(db.getType(targetId)))
      {
        // Two matching refs, as when both ends of the link are the same type, leave the column
        // choice ambiguous, so this throws instead of picking one.
        if (ret != null)
          throw new OrionException("More than one link property found on "+linkType+" for "+leftOrRight);
        ret = props[i];
        // don't break here; need to loop to find ambiguities
      }
    }
    if (ret == null)
      throw new OrionException("Could not find link property on "+linkType+" for key "+leftOrRight);

    return ret;
  }

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
   public LinkedScan(DbOrionSession session)
  {
    super(session);
  }
}
