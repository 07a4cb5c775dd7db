/*
 * Records one operation log entry. It fills a LogEntity from the module, the operate matter and
 * the user, organisation and department ids, adds the client IP read from the request and the
 * current time, and stores the entry through SaveLogDao. A failure is reported as a false return
 * instead of an exception.
 */
package elvirio.starshine.common.log.service;

import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

import elvirio.starshine.common.log.dao.SaveLogDao;
import elvirio.starshine.common.log.entity.LogEntity;
import elvirio.starshine.common.util.StringUtil;

@Service
public class SaveLogService {

    @Resource
    private SaveLogDao saveLogDao ;

    /**
     * 保存日志
     * @param idModule 模块编号
     * @param operateMatters 操作事项
     * @param request 请求
     * @param idUser 用户编号
     * @param idOrg 机构编号
     * @param idDept 部门编号
     * @return
     */
    public boolean saveLog (String idModule, String operateMatters,
                            HttpServletRequest request, String idUser,
                            String idOrg, String idDept){
        // Starts true and becomes false only when building or saving the entry throws.
        boolean falg = true;
        try {
            LogEntity log = new LogEntity ();
            // 设置创建部门
            log.setIdCreateDept(idDept);
            // 设置创建机构
            log.setIdCreateOrg(idOrg);
            // 设置创建人
            log.setIdCreateUser(idUser);
            // 设置模块编号
            log.setIdModule(idModule);
            // 设置操作人
            log.setIdUser(idUser);
            // idUser has now been set both as creator and as operator; the IP is read from the
            // request by StringUtil.getIpAddress.
            String ip = StringUtil.getIpAddress(request) ;
            log.setIp(ip);
            // The operate date is the server clock at the moment of the call.
            Date date = new Date() ;
            log.setOperateDate(date);
            // 设置操作事项
            log.setOperateMatters(operateMatters);
            // 保存日志
            saveLogDao.saveLog(log) ;
        } catch (Exception e) {
            // The exception is swallowed, so callers learn of the failure only through the false
            // result.
            falg = false ;
        }
        return falg ;
    }
}
