/*
 * Reads entity and attribute metadata and business-record values through native SQL, and answers
 * whether a user matches given groups, roles, departments, ids, names, types or duties. Each
 * method opens its own Hibernate session and binds parameters as strings. It declares each result
 * column as a string scalar and turns rows into maps keyed by the SQL aliases. It always closes
 * the session in a finally block. Single-row lookups return one map, or null when nothing matches,
 * while the membership checks return lists of such maps. Some queries build table and column names
 * from arguments, so those arguments must be valid SQL identifiers.
 */
package elvirio.starshine.common.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DroolsApiDao {

	/**
	 * Source of every session used here; no session is kept in a field, so nothing is shared
	 * between calls or threads beyond this factory.
	 */
	@Resource
	private SessionFactory sessionFactory;

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * Looks up the em_entity row with this name, enttype '0' and allowdelete 'Y'. Returns a map
	 * with the String keys idEnt and entSrc, or null when no row matches. A second matching row
	 * makes uniqueResult throw, which surfaces as a RuntimeException.
	 */
	@SuppressWarnings("rawtypes")
	public Map findAppEntSrc(String appName) {

		Map map = new HashMap();

		Session session = null;
		try {
			// openSession gives a new session of its own rather than one bound to the calling
			// transaction, so this read sees only data already visible to a separate connection.
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append("select ent.ident idEnt,ent.entsrc entSrc from em_entity ent where ent.entname=:appName")
					.append(" and ent.enttype='0' and ent.allowdelete='Y'");
			// These names must equal the aliases in the SQL, because addScalar selects columns by
			// label and the result transformer uses the same labels as map keys. Declaring each as
			// STRING makes every map value a String whatever the column type.
			String[] column = { "idEnt", "entSrc" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("appName", appName, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			// ALIAS_TO_ENTITY_MAP turns the single row into an alias-to-value map, and
			// uniqueResult yields null for zero rows, so the HashMap created above is replaced
			// rather than filled.
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			// Wraps any failure, checked or not, keeping the message and the cause, so callers
			// need no throws clause. The finally block still runs first.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			// Closing here covers both the normal return and the exception path. If openSession
			// itself failed, session is still null and nothing is closed.
			if (session != null) {
				session.close();
				session = null;
			}
		}

	}

	/**
	 * Same lookup as findAppEntSrc but for enttype '1'. It returns idEnt and entSrc, or null when
	 * no row matches.
	 */
	@SuppressWarnings("rawtypes")
	public Map findMainEntSrc(String entName) {

		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append("select ent.ident idEnt,ent.entsrc entSrc from em_entity ent where ent.entname=:entName")
					.append(" and ent.enttype='1' and ent.allowdelete='Y'");
			String[] column = { "idEnt", "entSrc" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("entName", entName, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}

	}

	/**
	 * Reads one column, named by entName, from the table named by appSrc for the row whose idcase
	 * equals idCase. It returns that value as text, or "" when nothing usable is found.
	 */
	@SuppressWarnings("rawtypes")
	public String findIdMainEnt(String appSrc, String entName, String idCase) {

		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			// Only idCase is bound; both names go into the SQL text. With entName "x" and appSrc
			// "t" the query becomes "select app.x idMainEnt from t app where app.idcase=:idCase".
			sb.append("select app.").append(entName).append(" idMainEnt from ").append(appSrc)
					.append(" app where app.idcase=:idCase");
			String[] column = { "idMainEnt" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idCase", idCase, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
		// Missing row (null map), null column and empty text all give "", so callers test one
		// value instead of null and empty separately.
		if (map != null && map.get("idMainEnt") != null && !"".equals(map.get("idMainEnt").toString())) {
			return map.get("idMainEnt").toString();
		} else {
			return "";
		}

	}

	/**
	 * Finds the attribute named attribName on entity idEnt and joins em_attribtype to return
	 * attribSrc plus the type name under the key entityType. An attribute whose idattribtype has
	 * no em_attribtype row is excluded by the inner join.
	 */
	@SuppressWarnings("rawtypes")
	public Map findAttrib(String attribName, String idEnt) {
		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select e.attribsrc attribSrc ,t.attribtypename entityType from em_attrib e,em_attribtype t where e.idattribtype=t.idattribtype and e.ident=:idEnt")
					.append(" and e.attribname=:attribName");
			String[] column = { "attribSrc", "entityType" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idEnt", idEnt, StandardBasicTypes.STRING);
			query.setParameter("attribName", attribName, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}

	/**
	 * Returns the related entity id (key idEntrelated) and attribSrc for the named attribute of
	 * idEnt. No em_attribtype column is selected, but the join still drops attributes without a
	 * matching type row.
	 */
	@SuppressWarnings("rawtypes")
	public Map findAttribDic(String attribName, String idEnt) {
		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select e.identrelated idEntrelated,e.attribSrc attribSrc  from em_attrib e,em_attribtype t where e.idattribtype=t.idattribtype and e.ident=:idEnt")
					.append(" and e.attribname=:attribName");
			String[] column = { "idEntrelated", "attribSrc" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idEnt", idEnt, StandardBasicTypes.STRING);
			query.setParameter("attribName", attribName, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}

	/**
	 * Loads the name (key entName) and source (key mainEntSrc) of entity idEnt, provided its
	 * enttype is '2'. Unlike the name lookups above, it does not filter on allowdelete.
	 */
	@SuppressWarnings("rawtypes")
	public Map findEntDic(String idEnt) {
		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select ent.entname entName,ent.entsrc mainEntSrc from em_entity ent where ent.ident=:idEnt")
					.append(" and ent.enttype='2'");
			String[] column = { "entName", "mainEntSrc" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idEnt", idEnt, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}

	/**
	 * Returns the attribSrc of the attribute flagged isdisplayattrib='Y' on entity idEnt. Two
	 * flagged attributes make uniqueResult throw, so at most one may be flagged per entity.
	 */
	@SuppressWarnings("rawtypes")
	public Map findDisAtrrib(String idEnt) {
		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append("select atrrib.attribsrc attribSrc from em_attrib atrrib where atrrib.ident=:idEnt")
					.append(" and atrrib.isdisplayattrib='Y'");
			String[] column = { "attribSrc" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idEnt", idEnt, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}

	/**
	 * Finds the attribute of idEnt whose identrelated points at idChildrenEnt and returns its
	 * attribSrc and type name under entityType. More than one such attribute makes the call throw.
	 */
	@SuppressWarnings("rawtypes")
	public Map findChildrenAttrib(String idEnt,String idChildrenEnt) {
		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select e.attribsrc attribSrc ,t.attribtypename entityType from em_attrib e,em_attribtype t where e.idattribtype=t.idattribtype and e.ident=:idEnt")
					.append(" and e.identrelated=:idChildrenEnt");
			String[] column = { "attribSrc", "entityType" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idEnt", idEnt, StandardBasicTypes.STRING);
			query.setParameter("idChildrenEnt", idChildrenEnt, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	/**
	 * Builds both column names by prefixing "id" to the given names, and takes the table from
	 * childrenSrc; only idMainEnt is bound. With childrenEntName "Item", childrenSrc "t_item" and
	 * mainName "Order" it runs "select e.idItem idChildrenId from t_item e where
	 * e.idOrder=:idMainEnt". A parent with several child rows makes uniqueResult throw.
	 */
	@SuppressWarnings("rawtypes")
	public Map findChildrenId(String idMainEnt, String mainName, String childrenSrc,String childrenEntName) {
		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select e.id").append(childrenEntName).append(" idChildrenId  from ").append(childrenSrc)
					.append(" e where e.id").append(mainName).append("=:idMainEnt");
			String[] column = { "idChildrenId" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idMainEnt", idMainEnt, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Reads the column attribSrc from tableName for the row whose "id"+entName column matches
	 * idEnt. The value comes back under the key attribValue, or the method returns null when no
	 * row matches.
	 */
	@SuppressWarnings("rawtypes")
	public Map findAttribValue(String idEnt, String tableName, String entName,String attribSrc,String attribType) {
		Map map = new HashMap();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			// Only the exact, case-sensitive text "DateTime" selects the formatting branch. A null
			// attribType throws inside the try and is rethrown wrapped.
			if(attribType.equals("DateTime")){
				// to_char renders the date as year-month-day text, for example 2020-03-05, so time
				// of day is dropped and the string scalar receives a formatted value.
				sb.append("select to_char(e.").append(attribSrc).append(",'yyyy-MM-dd')  ");
			}else{
				sb.append("select e.").append(attribSrc).append(" ");
			}
			
			sb.append( " attribValue  from ").append(tableName)
					.append(" e where e.id").append(entName).append(" in (:idEnt)");
			String[] column = { "attribValue" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idEnt", idEnt, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Returns the am_user_group rows linking idUser to any group in idGroup, each as a map with
	 * key idUserGroup. An empty list means the user is in none of them.
	 */
	@SuppressWarnings("rawtypes")
	public List findUserGroups(String idUser, String[] idGroup) {
		List list = null;
		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select g.idUserGroup idUserGroup  from am_user_group g where g.idUser=:idUser")
					.append(" and g.idGroup in (:idGroup)");
			String[] column = { "idUserGroup"};
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idUser", idUser, StandardBasicTypes.STRING);
			// setParameterList expands the array into one placeholder per element. Passing
			// {"g1","g2"} yields "in (?, ?)" with both bound as strings.
			query.setParameterList("idGroup", idGroup, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			// list returns every matching row, so unlike the map lookups this never throws on
			// several matches. An empty result is an empty list, not null.
			list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Same pattern as findUserGroups over am_user_role. A non-empty list means idUser holds at
	 * least one role whose id appears in idRole.
	 */
	@SuppressWarnings("rawtypes")
	public List findUserRoles(String idUser, String[] idRole) {
		List list = null;
		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select r.idUserRole idUserRole  from am_user_role r where r.idUser=:idUser")
					.append(" and r.idRole in (:idRole)");
			String[] column = { "idUserRole"};
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idUser", idUser, StandardBasicTypes.STRING);
			query.setParameterList("idRole", idRole, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Returns the user's own am_user row, keyed idUser, only when that user's idDept is one of the
	 * given departments. Otherwise the list is empty.
	 */
	@SuppressWarnings("rawtypes")
	public List findUserDepts(String idUser, String[] idDept) {
		List list = null;
		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select u.idUser idUser  from am_user u where u.idUser=:idUser")
					.append(" and u.idDept in(:idDept)");
			String[] column = { "idUser"};
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idUser", idUser, StandardBasicTypes.STRING);
			query.setParameterList("idDept", idDept, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Yields the user's row only when idUser is itself one of idUsers. For example, "u1" with
	 * {"u2","u1"} returns one row, and with {"u2"} returns none.
	 */
	@SuppressWarnings("rawtypes")
	public List findUserIn(String idUser, String[] idUsers) {
		List list = null;
		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select u.idUser idUser  from am_user u where u.idUser=:idUser")
					.append(" and u.idUser in(:idUsers)");
			String[] column = { "idUser"};
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idUser", idUser, StandardBasicTypes.STRING);
			query.setParameterList("idUsers", idUsers, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Joins am_user_ex on idUser and keeps the row only when its name equals name exactly. A user
	 * without an am_user_ex row never matches.
	 */
	@SuppressWarnings("rawtypes")
	public List findName(String idUser, String name) {
		List list = null;
		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select u.idUser idUser  from am_user u,am_user_ex e where u.idUser=e.idUser and u.idUser=:idUser")
					.append(" and e.name = :name");
			String[] column = { "idUser"};
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idUser", idUser, StandardBasicTypes.STRING);
			query.setParameter("name", name, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Returns the user's row only when its userType equals userType. The comparison is done by the
	 * database, so case rules follow its collation.
	 */
	@SuppressWarnings("rawtypes")
	public List findUserType(String idUser, String userType) {
		List list = null;
		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select u.idUser idUser  from am_user u where u.idUser=:idUser")
					.append(" and u.userType=:userType");
			String[] column = { "idUser"};
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idUser", idUser, StandardBasicTypes.STRING);
			query.setParameter("userType", userType, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Like findName but compares am_user_ex.duty with userDuty. The list is non-empty only when
	 * the user exists in both tables with that duty.
	 */
	@SuppressWarnings("rawtypes")
	public List findUserDuty(String idUser, String userDuty) {
		List list = null;
		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append(
					" select u.idUser idUser  from am_user u,am_user_ex e where u.idUser=e.idUser and u.idUser=:idUser")
					.append(" and e.duty=:userDuty ");
			String[] column = { "idUser"};
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("idUser", idUser, StandardBasicTypes.STRING);
			query.setParameter("userDuty", userDuty, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Returns the createuser of the wf_business row for idCase under the key createUser, or null
	 * when no such row exists.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> findCreateUser(String idCase) {

		Map<String, String> map = new HashMap<String, String>();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			String sb = "select b.createuser createUser from wf_business b where b.idcase=:idCase";
			String[] column = { "createUser" };
			SQLQuery query = session.createSQLQuery(sb);
			query.setParameter("idCase", idCase, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			// The raw HashMap is accepted as Map<String, String> without a check. This holds only
			// because the single column is declared as a STRING scalar.
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Same as findCreateUser but returns the creating department under the key createDept.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> findCreateDept(String idCase) {

		Map<String, String> map = new HashMap<String, String>();

		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			String sb = "select b.createDept createDept from wf_business b where b.idcase=:idCase";
			String[] column = { "createDept" };
			SQLQuery query = session.createSQLQuery(sb);
			query.setParameter("idCase", idCase, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
	}
	
	/**
	 * Resolves the attribute's type name by joining attribute, type and entity tables on the
	 * entity and attribute names rather than on ids.
	 */
	public String findAttribType(String entName, String attribName) {

		Map<String, String> map = new HashMap<String, String>();
		Session session = null;
		try {
			session = this.sessionFactory.openSession();
			StringBuffer sb = new StringBuffer();
			sb.append("select aty.attribtypename type from em_attrib atr, em_attribtype aty, em_entity em ");//查询属性类型的sql
			sb.append(" where atr.idattribtype = aty.idattribtype ");
			sb.append(" and atr.ident = em.ident ");
			// Names must match exactly. If one entity name has two rows carrying that attribute
			// name, uniqueResult throws, so the pair must be unique.
			sb.append(" and atr.attribname = :attribName and em.entname = :entName ");
			String[] column = { "type" };
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setParameter("attribName", attribName, StandardBasicTypes.STRING);
			query.setParameter("entName", entName, StandardBasicTypes.STRING);
			for (String a : column) {
				query.addScalar(a, StandardBasicTypes.STRING);
			}
			map = (HashMap) query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).uniqueResult();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.close();
				session = null;
			}
		}
		// Turns a missing row, a null type and an empty type into "", matching the convention of
		// findIdMainEnt.
		if (map != null && map.get("type") != null && !"".equals(map.get("type").toString())) {
			return map.get("type").toString();
		} else {
			return "";
		}

	}
}
