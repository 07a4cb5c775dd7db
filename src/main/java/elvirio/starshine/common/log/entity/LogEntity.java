/*
 * Maps the operation-log table lg_log to a Hibernate entity that callers fill only through
 * setters; with @Id on a field, Hibernate reads and writes the fields directly.
 */
package elvirio.starshine.common.log.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 操作日志
 */
@Entity
@Table(name = "lg_log")
public class LogEntity {

	/**
	 * The key is generated by Hibernate's "uuid" strategy when the entity is saved, so callers
	 * leave idLog unset, and it has no setter.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid")
	private String idLog;
	private String idCreateDept;
	private String idCreateOrg;
	private String idCreateUser;
	private String idModule;
	private String idUser;
	private String ip;
	private Date operateDate;
	private String operateMatters;

	public void setIdCreateDept(String idCreateDept) {
		this.idCreateDept = idCreateDept;
	}

	public void setIdCreateOrg(String idCreateOrg) {
		this.idCreateOrg = idCreateOrg;
	}

	public void setIdCreateUser(String idCreateUser) {
		this.idCreateUser = idCreateUser;
	}

	public void setIdModule(String idModule) {
		this.idModule = idModule;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setOperateDate(Date operateDate) {
		this.operateDate = operateDate;
	}

	public void setOperateMatters(String operateMatters) {
		this.operateMatters = operateMatters;
	}
}
