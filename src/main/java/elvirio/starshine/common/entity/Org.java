/*
 * Maps one row of table am_org through JPA, keyed by idOrg, with each row pointing to its parent
 * organisation through the idParentOrg join column.
 */
package elvirio.starshine.common.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 机构
 */
@Entity
@Table(name = "am_org")
public class Org {

	@Id
	private String idOrg;
	private String orgNo;
	private String orgName;
	private String orgShortName;
	private String state;
	private Integer ord;
	@ManyToOne
	@JoinColumn(name = "idParentOrg")
	private Org parentOrg;
}
