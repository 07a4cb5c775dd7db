/*
 * Maps table am_application to a Hibernate entity keyed by idApplication, with a many-to-one Org
 * joined through column idOrg.
 */
package elvirio.starshine.common.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 应用
 */
@Entity
@Table(name = "am_application")
public class Application {

	@Id
	private String idApplication;
	private String applicationName;
	@ManyToOne
	@JoinColumn(name = "idOrg")
	private Org org;
}
