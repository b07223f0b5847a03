/*
 * Tests of the orion model layer: app types stored on the base tables, dynamic types built from
 * properties, merging and committing local models, the string form of type definitions, and
 * resolution of the sys types. Only the first test starts a station; the others build models and
 * types in memory. It sets the shared static BTestApp.types before starting and restores it right
 * after start.
 */
package com.tridium.orion;

import com.tridium.orion.priv.model.BDynamicOrionObject;
import com.tridium.orion.priv.model.DynamicOrionType;
import com.tridium.orion.priv.model.LocalOrionModel;
import com.tridium.orion.priv.sys.BOrionMetaData;
import com.tridium.orion.priv.sys.BOrionSysTables;
import com.tridium.orion.priv.util.BOrionTypeDef;
import com.tridium.orion.test.BColor;
import com.tridium.orion.test.BDay;
import com.tridium.orion.test.BFlags;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BLink;
import com.tridium.orion.test.BOwner;
import com.tridium.orion.test.BTestApp;
import com.tridium.orion.test.TestStation;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.baja.rdb.ddl.BClustered;
import javax.baja.sys.BDate;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.util.BTypeSpec;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Base tables, dynamic types, the local model, type definitions and the sys types.
 */
public class ModelTest
{
  /**
   * Replaces the test app's types with Day, Color and Flags for this station alone; the static
   * array is restored as soon as start returns, because other test classes read it.
   */
  @Test public void appTypesOnTheBaseTablesBootInsertAndReadBack()
  {
    OrionType[] was = BTestApp.types;
    BTestApp.types = new OrionType[] { BDay.ORION_TYPE, BColor.ORION_TYPE, BFlags.ORION_TYPE };
    BStation station = TestStation.start("jdbc:hsqldb:mem:bases", true, "");
    BTestApp.types = was;
    try
    {
      OrionSession s = TestStation.db().createSession(null);
      BDay d = new BDay(BDate.make(2024, 3, 5));
      s.insert(d);
      // Reads the row back by its generated id, so the date and month come from the database
      // rather than from d.
      BDay back = (BDay)s.read(BDay.ORION_TYPE, BInteger.make(d.getId()));
      assertEquals(BDate.make(2024, 3, 5).encodeToString(), back.getDatestamp().encodeToString());
      // The month 3 is derived from the stored date 2024-03-05.
      assertEquals(3, back.getMonth());
      // the unique index on the date refuses a second row of the same day
      try { s.insert(new BDay(BDate.make(2024, 3, 5))); fail(); } catch (RuntimeException e) { assertTrue(e.getMessage().contains("DATESTAMPIDX")); }

      // The Color row is built from BClustered.clustered; it is read back as id 1 with its tag
      // "clustered".
      s.insert(new BColor(BClustered.clustered));
      assertEquals("clustered", ((BColor)s.read(BColor.ORION_TYPE, BInteger.make(1))).getTag());
      BFlags f = new BFlags();
      // The Flags row is later read with key 6, which equals these bits, and its tags "b,c" come
      // back unchanged.
      f.setBits(6);
      f.setTags("b,c");
      s.insert(f);
      assertEquals("b,c", ((BFlags)s.read(BFlags.ORION_TYPE, BInteger.make(6))).getTags());
      s.close();
    }
    finally { station.stop(); }
  }

  @Test public void dynamicTypesHoldTheirValues()
  {
    // Property a gets no default; b defaults to "x", so a fresh instance already shows "x" for b.
    Property a = BOrionSpace.createProperty("a", BInteger.TYPE);
    Property b = BOrionSpace.createProperty("b", BString.TYPE, BString.make("x"), BFacets.NULL, 0);
    DynamicOrionType t = (DynamicOrionType)BOrionSpace.createDynamicType(new Property[] { a, b });
    BDynamicOrionObject o = (BDynamicOrionObject)t.getInstance();
    assertSame(t, o.getOrionType());
    assertEquals("x", o.get("b").toString());
    o.set(a, BInteger.make(5));
    assertEquals(BInteger.make(5), o.get(a));
    // Only the property that was set counts as modified; b still holds its default and is not
    // modified.
    assertTrue(o.isModified(a));
    assertFalse(o.isModified(b));

    // A type with no properties equals t and has the same hash code, so equality does not depend
    // on the properties; giving u a new space makes the two types unequal.
    DynamicOrionType u = (DynamicOrionType)BOrionSpace.createDynamicType(new Property[0]);
    assertEquals(t, u);
    assertEquals(t.hashCode(), u.hashCode());
    u.setSpace(new BOrionSpace());
    assertFalse(t.equals(u));
  }

  @Test public void localModelCommitsThenRefusesTypes()
  {
    LocalOrionModel m = new LocalOrionModel(null);
    m.addType(BOwner.ORION_TYPE);
    LocalOrionModel other = new LocalOrionModel(null);
    other.addType(BItem.ORION_TYPE);
    other.addType(BLink.ORION_TYPE);
    // Merging brings Item and Link into m next to Owner, so the committed model holds the 3 types.
    m.mergeModel(other);
    assertSame(m, m.commit());
    assertEquals(3, m.getTypes().length);
    assertSame(BItem.ORION_TYPE, m.getType(BItem.ORION_TYPE.getOrionTypeId()));
    // Owner has two dependent types, and the second dependency comes from a property named
    // "owner".
    BTypeDependency[] deps = m.getDependentTypes(BOwner.ORION_TYPE);
    assertEquals(2, deps.length);
    assertEquals("owner", deps[1].getFromProperty());
    StringWriter w = new StringWriter();
    m.dump(new PrintWriter(w));
    assertTrue(w.toString().contains("Item: orionTest:Item"));
    // Once committed, the model refuses any further type with an OrionException.
    try { m.addType(BDay.ORION_TYPE); fail(); } catch (OrionException e) { }

    // a reference to a type outside the model is refused at commit
    try { other.commit(); fail(); } catch (OrionException e) { assertTrue(e.getMessage().contains("owner")); }

    // a dynamic type's super type is resolved at commit; a missing one and a cycle are refused
    LocalOrionModel c = new LocalOrionModel(null);
    BOrionTypeId x = BOrionTypeId.make("orionTest", "X", true), y = BOrionTypeId.make("orionTest", "Y", true);
    c.addType(new DynamicOrionType(x, null, DynamicOrionType.FLAG_ASSOCIATION, new Property[0]));
    // addType returns the type it added, which is kept to check its super type after commit.
    DynamicOrionType ty = (DynamicOrionType)c.addType(new DynamicOrionType(y, x, DynamicOrionType.FLAG_ASSOCIATION, new Property[0]));
    c.commit();
    assertSame(c.getType(x), ty.getOrionSuperType());
    c = new LocalOrionModel(null);
    c.addType(new DynamicOrionType(y, x, DynamicOrionType.FLAG_ASSOCIATION, new Property[0]));
    try { c.commit(); fail(); } catch (OrionException e) { assertTrue(e.getMessage().startsWith("Cannot resolve super type")); }
    c = new LocalOrionModel(null);
    c.addType(new DynamicOrionType(x, y, DynamicOrionType.FLAG_ASSOCIATION, new Property[0]));
    c.addType(new DynamicOrionType(y, x, DynamicOrionType.FLAG_ASSOCIATION, new Property[0]));
    try { c.commit(); fail(); } catch (OrionException e) { assertTrue(e.getMessage().startsWith("Cycle")); }
  }

  @Test public void typeDefinitionsEncodeAndDecodeToEqualValues() throws Exception
  {
    // The property name and default below hold non-ASCII characters, so the round trip must keep
    // Unicode text intact.
    BOrionTypeDef.Builder b = BOrionTypeDef.makeTypeBuilder(BOrionTypeId.make("orionTest", "Dyn", true));
    b.addProperty("n\u00e9", BInteger.TYPE, BInteger.make(3));
    b.addProperty(BOrionSpace.createProperty("s", BString.TYPE, BString.make("\u00e9t\u00e9"), BFacets.make("width", 9), 0));
    BOrionTypeDef d = b.makeTypeDef();
    // the builder's type has no super type, and resolves
    assertFalse(d.encodeToString().contains("superType"));
    ((DynamicOrionType)d.getDynamicType()).resolve(new LocalOrionModel(null));
    BOrionTypeDef back = (BOrionTypeDef)BOrionTypeDef.DEFAULT.decodeFromString(d.encodeToString());
    // Decoding the encoded string must give a definition equal to the original, with the property
    // names and defaults unchanged.
    assertEquals(d, back);
    Property[] p = back.getDynamicType().getProperties();
    assertEquals("n\u00e9", p[0].getName());
    assertEquals("\u00e9t\u00e9", p[1].getDefaultValue().toString());

    // A definition made from the static Item type must round-trip as well, and must not equal the
    // dynamic definition.
    BOrionTypeDef item = BOrionTypeDef.make(BItem.ORION_TYPE);
    assertEquals(item, BOrionTypeDef.DEFAULT.decodeFromString(item.encodeToString()));
    assertFalse(item.equals(d));
  }

  /**
   * Each sys type resolves from its "orion:" type spec to the same TYPE instance, and the sys
   * tables type is also an OrionType.
   */
  @Test public void sysTypesLoadAsTypesOfTheModule()
  {
    assertSame(BOrionSysTables.TYPE, BTypeSpec.make("orion:OrionSysTables").getResolvedType());
    assertSame(BOrionMetaData.TYPE, BTypeSpec.make("orion:OrionMetaData").getResolvedType());
    assertTrue(BOrionSysTables.TYPE instanceof OrionType);
  }
}
